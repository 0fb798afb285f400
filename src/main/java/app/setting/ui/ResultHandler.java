/*
 * Handles Rx results for three owners, chosen by kind: a failed empty-folder request on the quota
 * screen, push options fetched for an account, and a failed folder sync. The key passed at
 * construction supplies the folder, account or sync tag that the emitted value alone lacks. The
 * error kinds show or log the failure, and the push kind copies the fetched options into the
 * account's settings.
 */
package app.setting.ui;

import app.notify2.MailNotifier;
import java.io.Serializable;

import app.error.AccountException;
import app.mail.sync.UISyncManager;
import app.setting.PushSettingAdapter;
import app.ui.Logger2;
import app.ui.model.SectionFooter;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import net.daum.android.mail.R;
import net.daum.android.mail.command.cinnamon.model.settings.PushOptions;
import net.daum.android.mail.legacy.model.Account;
import net.daum.android.mail.legacy.model.folder.base.SFolder;
import net.daum.android.mail.legacy.setting.activity.DaumQuotaActivity;
import mail.widget.ActionDispatchHolder;

public final class ResultHandler implements Consumer<Object> {
    public final int kind;
    public final Object target;
    public final Serializable key;

    public ResultHandler(Object target, Serializable key, int kind) {
        this.kind = kind;
        this.target = target;
        this.key = key;
    }

    @Override
    public final void accept(Object obj) {
        switch (kind) {
            case 0:
                DaumQuotaActivity activity = (DaumQuotaActivity) target;
                SFolder folder = (SFolder) key;
                Throwable error = (Throwable) obj;
                // AccountException, SectionFooter and any other error each map to their own
                // message and type (TYPE_WARN, TYPE_CONFIRM, TYPE_WARN_TOP). Only the last case is logged.
                if (error instanceof AccountException) {
                    // The folder's display name fills the format string's argument.
                    ActionDispatchHolder.dispatcher.showMessage(
                            null, activity.getString(R.string.error_no_message_in_folder_format, folder.getDisplayName()), null, MailNotifier.TYPE_WARN, -1, null);
                } else if (error instanceof SectionFooter) {
                    ActionDispatchHolder.dispatcher.showMessage(null, activity.getString(R.string.menu_empty_processing), null, MailNotifier.TYPE_CONFIRM, -1, null);
                } else {
                    ActionDispatchHolder.dispatcher.showMessage(null, activity.getString(R.string.error_temp), null, MailNotifier.TYPE_WARN_TOP, -1, null);
                    Logger2.error("DaumQuotaActivity", "emptyFolder fail", error);
                }
                break;
            case 1:
                PushSettingAdapter adapter = (PushSettingAdapter) target;
                Account account = (Account) key;
                PushOptions pushOptions = (PushOptions) obj;
                // A null options object leaves the settings untouched and skips the refresh.
                if (pushOptions != null) {
                    Integer newMailPushOption = PushOptions.optionToInt(pushOptions.getMailAppNewMail());
                    // Each option is written only when present. If optionToInt returns null, or
                    // the cmail flag is missing, the account keeps its current value.
                    if (newMailPushOption != null) {
                        account.getSettings().setUsePushMailStatus(newMailPushOption.intValue());
                    }
                    Boolean cmailPushOption = pushOptions.getMailAppCmail();
                    if (cmailPushOption != null) {
                        account.getSettings().setUsePushReceiveConfirm(cmailPushOption.booleanValue());
                    }
                    // The refresh runs once after both settings are handled, even if neither
                    // changed.
                    adapter.refresh();
                }
                break;
            default:
                UISyncManager syncManager = (UISyncManager) target;
                // The tag must have an entry in waitingSyncStates, because its Disposable is
                // fetched and disposed without a null check before the error is logged.
                String tag = (String) key;
                Throwable syncError = (Throwable) obj;
                ((Disposable) syncManager.waitingSyncStates.get(tag)).dispose();
                Logger2.error("UISyncManager", "syncFolder", syncError);
                break;
        }
    }
}
