/*
 * The first test signs in a portal account, records its last cookie update time, and schedules the
 * one-time auto-login. It then polls until the stored account's cookie time is later and its
 * auto-login alarm time is set. The second test runs LoginInterface.waitAndRun from two threads.
 * Latches hold the first request just past the wait, which checks that the second callback runs
 * only after the first has left.
 */
package net.daum.android.mail.background.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import account.AccountManager2;
import app.media.MailBackgroundWork;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import login2.LoginInterface;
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
        // The sign-in's cookie time is the baseline, and the 20 ms sleep lets a renewal's time
        // read strictly greater.
        Account account = portal.signIn("mailtester", "test1234");
        long signedIn = account.getSettings().getLastCookieUpdateTime();
        Thread.sleep(20);

        MailBackgroundWork.Companion.scheduleAutoLoginOneTime();

        // waitFor returns whether the condition came true. The account is re-read by id on each
        // poll instead of using the local object.
        assertTrue("the login is renewed", PortalAccountRule.waitFor(() ->
                AccountManager2.Companion.getInstance().getAccountById(account.getId()).getSettings().getLastCookieUpdateTime() > signedIn));
        assertTrue(AccountManager2.Companion.getInstance().getAccountById(account.getId()).getSettings().getLastAutoLoginAlarmTime() > 0);
    }

    @Test
    public void aSecondRefreshWaitsUntilTheRunningOneLeaves() throws Exception {
        // A single refresher is shared by both threads; its queueing of requests is what is
        // checked.
        LoginInterface refresher = new LoginInterface();
        // Synchronized because both threads append to it.
        List<String> ran = Collections.synchronizedList(new ArrayList<>());
        CountDownLatch firstPassed = new CountDownLatch(1);
        CountDownLatch secondRan = new CountDownLatch(1);
        // Records its run, frees the first request's wait, then calls the leave callback it was
        // handed so that later requests may proceed.
        Function1<Object, Unit> second = leave -> {
            ran.add("second");
            secondRan.countDown();
            ((Function0<?>) leave).invoke();
            return Unit.INSTANCE;
        };
        // An anonymous class, so it can override hashCode, which the refresher calls when it names
        // the request.
        Function1<Object, Unit> first = new Function1<Object, Unit>() {
            private int named;

            @Override
            public Unit invoke(Object leave) {
                ran.add("first");
                ((Function0<?>) leave).invoke();
                return Unit.INSTANCE;
            }

            // The refresher names a request in its log while it waits and again once it has passed
            // the wait: the second time, the first request holds here a while before it runs.
            @Override
            public int hashCode() {
                // On the second call, signals that the first request is past the wait, then blocks
                // up to 500 ms. If the refresher wrongly let the second request run now, "second"
                // would be recorded before "first" and the assertion would fail.
                if (++named == 2) {
                    firstPassed.countDown();
                    try {
                        secondRan.await(500, TimeUnit.MILLISECONDS);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
                // A constant hash; only the call count matters.
                return 1;
            }
        };

        Thread a = new Thread(() -> refresher.waitAndRun(first));
        a.start();
        // Thread b starts only once a is past the wait, so the second request must find the first
        // one running.
        assertTrue(firstPassed.await(5, TimeUnit.SECONDS));
        Thread b = new Thread(() -> refresher.waitAndRun(second));
        b.start();
        // Timed joins keep a stuck refresher from hanging the test; the list check then fails.
        a.join(5000);
        b.join(5000);

        assertEquals(Arrays.asList("first", "second"), ran);
    }
}
