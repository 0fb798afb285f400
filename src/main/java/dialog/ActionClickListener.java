/*
 * Runs one action, chosen by an integer code, when a view is clicked: it re-registers push tokens,
 * deletes log files, schedules auto-login or resets app info. Codes 0, 1, 6 and 7, and any other
 * value, do nothing.
 */
package dialog;

import account.AccountManager2;
import app.account.actions.AppStateAction;
import app.folder.AppExecutor;
import app.folder.FileUtil;
import app.log.LogFileWriter;
import app.mail.util.MailUtils;
import cinnamon.api.CinnamonClient;
import mail.sync4.MailHelper;
import push.PushRegistrar;

import android.view.View;

import java.io.File;

import kotlin.Lazy;

public final class ActionClickListener implements View.OnClickListener {
    /**
     * Set once at construction; each onClick switches on it.
     */
    public final int action;

    public ActionClickListener(int action) {
        this.action = action;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
            case 1:
                break;
            case 2:
                Lazy instanceLazy = PushRegistrar.Companion.getINSTANCE_LAZY();
                // The registrar is a shared instance held in a Kotlin Lazy, so getValue creates it
                // on first access.
                PushRegistrar pushRegistrar = (PushRegistrar) instanceLazy.getValue();
                // Clear stored tokens so registration starts fresh.
                pushRegistrar.currentToken = "";
                pushRegistrar.previousToken = "";
                // Registers every account from AccountManager2 again with the cleared tokens; the
                // returned completable is subscribed through MailUtils under a log tag.
                MailUtils.subscribeCompletableWithLog(pushRegistrar.register(AccountManager2.getInstance().getAccounts()), "regist_token(experimental_refresh)");
                break;
            case 3:
                // Reads the lazy writer instance only so that it exists before log paths are
                // requested; the value itself is discarded.
                LogFileWriter.Companion.getInstanceHolder().getValue();
                FileUtil.deleteRecursively(new File(LogFileWriter.getLogPath(0, false)), true);
                // Index 0 is fetched with false and indexes 1 to 9 with true, so ten log paths are
                // deleted in all.
                for (int i5 = 1; i5 < 10; i5++) {
                    FileUtil.deleteRecursively(new File(LogFileWriter.getLogPath(i5, true)), true);
                }
                // Reports the deletion to the user with a toast.
                MailHelper.makeToast("로그파일 삭제됨").show();
                return;
            case 4:
                // The auto-login scheduling runs one second later on the executor, not inside this click.
                AppExecutor.postDelayed(1000L, AppStateAction.SCHEDULE_AUTO_LOGIN);
                return;
            case 5:
                CinnamonClient.INSTANCE.resetAppInfo(AppStateAction.SHOW_NOTICE_ON_RESET);
                return;
            case 6:
                return;
            case 7:
                return;
            default:
                return;
        }
    }
}
