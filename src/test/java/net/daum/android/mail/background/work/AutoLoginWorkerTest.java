package net.daum.android.mail.background.work;

import static org.junit.Assert.assertTrue;

import account.AccountManager2;
import app.media.MailBackgroundWork;
import mail.login.PortalSignIn;
import net.daum.android.mail.HostWebView;
import net.daum.android.mail.PortalAccountRule;
import net.daum.android.mail.legacy.model.Account;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Auto login: the one-time AutoLoginWorker that the app enqueues refreshes a signed-in portal account's login through
 * the login SDK (the SSO login with the account's token at the login server stand-in), which renews its cookies.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostWebView.class)
public class AutoLoginWorkerTest {
    @Rule
    public PortalSignIn portal = new PortalSignIn();

    @Test
    public void theAutoLoginWorkRenewsThePortalLogin() throws Exception {
        Account account = portal.signIn("mailtester", "test1234");
        long signedIn = account.getSettings().getLastCookieUpdateTime();
        Thread.sleep(20);

        MailBackgroundWork.Companion.scheduleAutoLoginOneTime();

        assertTrue("the login is renewed", PortalAccountRule.waitFor(() ->
                AccountManager2.Companion.getInstance().getAccountById(account.getId()).getSettings().getLastCookieUpdateTime() > signedIn));
        assertTrue(AccountManager2.Companion.getInstance().getAccountById(account.getId()).getSettings().getLastAutoLoginAlarmTime() > 0);
    }
}
