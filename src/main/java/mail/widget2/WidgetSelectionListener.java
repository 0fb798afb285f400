/*
 * Applies a choice from a widget settings list dialog to the folder-icon config activity, reading
 * the tapped item from the list the dialog showed. Mode 0 treats items as folders: it stores the
 * folder in widgetInfo, shows its name and binds it to the preview. Any other mode treats items as
 * accounts. It stores the account id and resets the folder to that account's inbox, or to a fixed
 * id for the combined account, and updates the labels to match.
 */
package mail.widget2;

import android.view.View;
import android.util.Log;
import android.content.DialogInterface;
import app.dao.MailDao;
import app.mail.util.MailUtils;
import app.notify2.MailRepository;
import app.ui.Logger2;
import java.lang.ref.WeakReference;
import java.util.List;
import net.daum.android.mail.MailApplication;
import net.daum.android.mail.R;
import net.daum.android.mail.legacy.appwidget.configActivity.MailWidgetFolderIconConfigActivity;
import net.daum.android.mail.legacy.model.Account;
import net.daum.android.mail.legacy.model.folder.InboxFolder;
import net.daum.android.mail.legacy.model.folder.base.SFolder;

public final class WidgetSelectionListener implements DialogInterface.OnClickListener {

    public final int mode;
    public final MailWidgetFolderIconConfigActivity activity;
    /**
     * Raw list whose element type must match the mode: SFolder for mode 0, Account otherwise, or
     * the cast in onClick fails.
     */
    public final List items;

    public WidgetSelectionListener(MailWidgetFolderIconConfigActivity activity, List items, int mode){
        this.mode = mode;
        this.activity = activity;
        this.items = items;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        int mode = this.mode;
        List items = this.items;
        MailWidgetFolderIconConfigActivity activity = this.activity;
        switch (mode) {
            case 0: {
                
                // which is the tapped row index, valid because the dialog was built from this same
                // list in the same order. A null entry leaves everything unchanged.
                SFolder folder = (SFolder) items.get(which);
                if (folder != null) {
                    MailRepository.applyFolderToWidget(activity.widgetInfo, folder);
                    String folderName = folder.getDisplayName();
                    activity.folderItemText.setText(folderName);
                    activity.bindFolder(folder);
                    Logger2.printLog(Log.DEBUG, "MailWidgetFolderIconConfigActivity", ">>> onClick: " + which + ", folder=" + folderName);
                    break;
                }
                break;
            }
            default: {
                
                Account account = (Account) items.get(which);
                if (account != null) {
                    String accountName = account.getDisplayName();
                    // The account id is written before the folder is reset, so even the catch path
                    // keeps the new account.
                    activity.widgetInfo.setAccountId(account.getId());
                    activity.configItemText.setText(accountName);
                    Logger2.INSTANCE.printLog(Log.DEBUG, "MailWidgetFolderIconConfigActivity", new StringBuilder(">>> onClick: ").append(which).append(", accountName=").append(accountName).toString());
                    try {
                        // The combined account skips the per-account inbox lookup: it stores the
                        // fixed id 100002, shows the inbox label and hides the folder icon.
                        if (account.isCombined()) {
                            activity.widgetInfo.setFolderId(100002);
                            activity.folderItemText.setText(MailUtils.getApplicationInstance().getResources().getString(R.string.folder_name_inbox));
                            activity.folderNameStyle1.setText(MailUtils.getApplicationInstance().getResources().getString(R.string.folder_name_inbox));
                            activity.folderNameStyle2.setText(MailUtils.getApplicationInstance().getResources().getString(R.string.folder_name_inbox));
                            activity.folderItemIcon.setVisibility(View.GONE);
                            break;
                        } else {
                            // Looks up this account's InboxFolder. If that lookup throws, or
                            // returns null so getId throws, setFolderId never runs and the catch
                            // takes over.
                            activity.widgetInfo.setFolderId(MailDao.FOURTH_INSTANCE.getFolderByType(activity, account.getId(), InboxFolder.class).getId());
                            activity.folderItemIcon.setVisibility(View.VISIBLE);
                            activity.folderItemText.setText(MailUtils.getApplicationInstance().getResources().getString(R.string.folder_name_inbox));
                            activity.folderNameStyle1.setText(MailUtils.getApplicationInstance().getResources().getString(R.string.folder_name_inbox));
                            activity.folderNameStyle2.setText(MailUtils.getApplicationInstance().getResources().getString(R.string.folder_name_inbox));
                            break;
                        }
                    } catch (Exception e) {
                        app.ui.Logger2.error("MailWidgetFolderIconConfigActivity", "MailWidgetFolderIconConfigActivity#showAccountDialog", e);
                        // The fallback folder id 100000 pairs with the all-mail label. The folder
                        // icon's visibility is left as it was.
                        activity.widgetInfo.setFolderId(100000);
                        activity.folderItemText.setText(MailUtils.getApplicationInstance().getResources().getString(R.string.folder_name_all));
                        activity.folderNameStyle1.setText(MailUtils.getApplicationInstance().getResources().getString(R.string.folder_name_all));
                        activity.folderNameStyle2.setText(MailUtils.getApplicationInstance().getResources().getString(R.string.folder_name_all));
                        break;
                    }
                }
                break;
            }
        }
    }
}
