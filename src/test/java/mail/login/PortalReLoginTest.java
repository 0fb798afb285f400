/*
 * Signs a portal account in and confirms its folder list loads. It then ends the login on the
 * server side and runs the account's one-time sync, expecting an auth error notification with id
 * account id + 3000. It follows the notification's tap into AccountSettingActivity, signs in again
 * from the bridge that screen starts, and checks that the stored token changed and the folder list
 * loads again.
 */
package mail.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import account.AccountManager2;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import androidx.work.WorkManager;
import app.media.MailBackgroundWork;
import io.reactivex.Completable;
import io.reactivex.observers.TestObserver;
import net.daum.android.mail.HostWebView;
import net.daum.android.mail.PortalAccountRule;
import net.daum.android.mail.background.work.AllSyncWorkerTest;
import app.account.command.SettingsCommand;
import net.daum.android.mail.legacy.model.Account;
import net.daum.android.mail.legacy.setting.activity.AccountSettingActivity;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Re-login after an auth failure: once the login server has ended a portal account's login, its sync fails
 * with the auth error notification; the notification's tap opens the account's settings, which start the login
 * again, and after it the account reaches the server again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostWebView.class)
public class PortalReLoginTest {
    @Rule
    public PortalSignIn portal = new PortalSignIn();

    /**
     * Subscribes to the folder-list command and idles until it terminates either way; each caller
     * then asserts completion.
     */
    private static TestObserver<Void> folderList(Account account) throws InterruptedException {
        TestObserver<Void> folders = Completable.create(new SettingsCommand(account, SettingsCommand.TYPE_FOLDER_LIST)).test();
        AllSyncWorkerTest.idleUntil(() -> folders.isTerminated());
        return folders;
    }

    @Test
    public void aRefusedLoginIsNotifiedAndItsTapLogsInAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WorkManager wm = WorkManager.getInstance(app);
        // The app's one-time "onetime_lazy_init" work is waited out before signing in, so it does
        // not overlap the steps below.
        AllSyncWorkerTest.idleUntil(() -> AllSyncWorkerTest.finished(wm, "onetime_lazy_init"));
        Account account = portal.signIn("mailtester", "test1234");
        folderList(account).assertComplete();
        // Kept so the token stored after the second login can be compared with it.
        String revoked = account.getToken();

        // Ends the user's login on the server, so the next sync made with the stored token is
        // refused.
        portal.server.signOut("mailtester");
        MailBackgroundWork.enqueueAllSync(account, false);
        // Idles until the one-time sync tagged for this account has finished, by which time the
        // notification should be posted.
        AllSyncWorkerTest.idleUntil(() -> AllSyncWorkerTest.finished(wm, MailBackgroundWork.createOneTimeSyncTag(account)));
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // The auth error notification id is the account id plus 3000; for example, account id 5
        // gives 5 + 3000 = 3005.
        Notification failed = shadowOf(manager).getNotification((int) account.getId() + 3000);
        assertNotNull("the auth error notification shows", failed);

        // The saved intent of the notification's content PendingIntent is what a tap would start.
        Intent tap = shadowOf(failed.contentIntent).getSavedIntent();
        assertEquals(AccountSettingActivity.class.getName(), tap.getComponent().getClassName());
        Activity settings = Robolectric.buildActivity(AccountSettingActivity.class, tap).setup().get();
        // The settings screen starts the login SDK bridge; its recorded intent feeds the
        // loginScreen(Intent) overload, and signIn passes the login result back to that bridge.
        portal.signIn(portal.loginScreen(shadowOf(settings).getNextStartedActivity()), "mailtester", "test1234");
        assertTrue("the settings screen restarts the app", PortalAccountRule.waitFor(settings::isFinishing));

        Account renewed = AccountManager2.Companion.getInstance().getAccountById(account.getId());
        // The account is read again from AccountManager2, because the new token is stored there
        // rather than on the earlier object.
        assertNotEquals("the new login is stored on the account", revoked, renewed.getToken());
        folderList(renewed).assertComplete();
    }
}
