/*
 * Applies a tapped entry from the write-to-me widget's account list. The account at position which
 * is cast from the raw list, its id stored in the activity's widgetInfo, and its display name
 * shown in previewItem, then logged. A null entry changes nothing, and the list must hold Account
 * objects in the order the dialog displayed them.
 */
package mail.widget2;

import android.content.DialogInterface;
import app.ui.Logger2;
import java.util.List;
import net.daum.android.mail.legacy.appwidget.configActivity.MailWidgetWriteToMeConfigActivity;
import net.daum.android.mail.legacy.model.Account;

public final class WriteToMeAccountListener implements DialogInterface.OnClickListener {

    public final MailWidgetWriteToMeConfigActivity activity;
    public final List accounts;

    public WriteToMeAccountListener(MailWidgetWriteToMeConfigActivity activity, List accounts){
        this.activity = activity;
        this.accounts = accounts;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        Account account = (Account) accounts.get(which);
        if (account != null) {
            String accountName = account.getDisplayName();
            MailWidgetWriteToMeConfigActivity activity = this.activity;
            activity.widgetInfo.setAccountId(account.getId());
            activity.previewItem.setText(accountName);
            int flag = MailWidgetWriteToMeConfigActivity.DEFAULT_INT;
            Logger2.debug("MailWidgetWriteToMeConfigActivity", ">>> onClick: " + which + ", accountName=" + accountName);
        }
    }
}
