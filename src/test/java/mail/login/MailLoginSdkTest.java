/*
 * Three checks around portal sign-in through the login SDK, with the PortalSignIn rule supplying
 * the servers and screen navigation. First, a wrong password shows the SDK's failure alert and
 * stores no account. The right password then stores an account, and the next launch opens the mail
 * list showing a seeded mail. Second, the network logger records the Authorization header of an
 * API request but not its token. Third, refreshAccounts given no accounts still calls its
 * completion callback.
 */
package mail.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import account.AccountManager2;
import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import app.log.LogFileWriter;
import app.network.NetworkClient;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import kotlin.Unit;
import net.daum.android.mail.HostWebView;
import net.daum.android.mail.PortalAccountRule;
import net.daum.android.mail.StartOnHost;
import net.daum.android.mail.legacy.model.Account;
import net.daum.android.mail.list.MailListActivity;
import net.daum.android.mail.list.view.MailListViewTest;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Adding a portal account from the launcher on a first run: past the walkthrough, the presets list's portal entry
 * opens the login SDK's bridge and its login screen, the Kakao sign-in (its stand-in) signs a seeded user in at the
 * login server stand-in on this machine, the SSO page logs the token in, and the app stores the account; the next launch opens the mail list with the stand-in's mails.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostWebView.class)
public class MailLoginSdkTest {
    @Rule
    public PortalSignIn portal = new PortalSignIn();

    @Test
    public void aSeededUserSignsInFromTheLauncherAndTheNextLaunchListsTheSeedsMails() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity login = portal.loginScreen();
        AlertDialog refused = PortalSignIn.signInDialog(login, "mailtester", "wrong");
        refused.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for a dialog other than the refused sign-in dialog, which is the failure alert.
        assertTrue(PortalAccountRule.waitFor(() -> ShadowDialog.getLatestDialog() != refused && ShadowDialog.getLatestDialog().isShowing()));
        List<String> alert = PortalAccountRule.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // The alert is compared with the SDK's string resource, not with literal text.
        assertTrue(alert.toString(), alert.contains(app.getString(loginsdk.R.string.daum_login_sdk_kakao_login_faliure_message)));
        ShadowDialog.getLatestDialog().dismiss();
        // The failed attempt must leave the account list empty.
        assertTrue(AccountManager2.Companion.getInstance().getAccounts().isEmpty());

        // signIn launches from the launcher again and reaches a fresh login screen, so the refused
        // attempt above leaves nothing behind that this one depends on.
        Account account = portal.signIn("mailtester", "test1234");
        assertEquals("mailtester@daum.net", account.getEmail());
        // The stored token is expected to start with the prefix the login server gives user
        // "mailtester".
        assertTrue(account.getToken().startsWith("tok-mailtester-"));

        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // The launch's own activity is not used; the mail list it starts is read from the
        // application's recorded started activities.
        Activity start = StartOnHost.launch(app);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MailListActivity.class.getName(), next.getComponent().getClassName());
        MailListActivity list = Robolectric.buildActivity(MailListActivity.class, next).setup().get();
        // On failure, the assertion message is a dump of the list's view tree.
        assertTrue(PortalAccountRule.tree(list.getWindow().getDecorView()),
                PortalAccountRule.waitFor(() -> MailListViewTest.shows(list, "Welcome to your mailbox")));
    }

    @Test
    public void theKakaoApiHeaderLogLeavesTheAccessTokenOut() throws Exception {
        // The test relies on getPending returning the writer's live list of pending lines. It is
        // cleared here and read again after the request, so the asserts see only this request's
        // lines.
        List<String> lines = ((LogFileWriter) LogFileWriter.Companion.getInstanceHolder().getValue()).getPending();
        lines.clear();
        // Interceptors run in the order added: the logger sees the request first, then the second
        // interceptor answers 200 with an empty JSON body, so no network call is made.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor((Interceptor) NetworkClient.INSTANCE.getLogger().getValue())
                .addInterceptor(chain -> new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1)
                        .code(200).message("OK").body(ResponseBody.create("{}", (MediaType) null)).build())
                .build();
        // close() releases the response body once the logger has handled the exchange.
        client.newCall(new Request.Builder().url("https://kapi.kakao.com/v1/user/access_token_info")
                .header("Authorization", "Bearer tok-kakao-secret").build()).execute().close();
        // The header name must be logged, but its token value must not appear on any line.
        assertTrue(lines.toString(), lines.stream().anyMatch(line -> line.contains("Authorization")));
        assertTrue(lines.toString(), lines.stream().noneMatch(line -> line.contains("tok-kakao-secret")));
    }

    @Test
    public void refreshingNoAccountsStillReportsCompletion() throws Exception {
        CountDownLatch complete = new CountDownLatch(1);
        // Only the last callback counts down the latch; the first two just return Unit.
        MailLoginSdk.INSTANCE.refreshAccounts(Collections.emptyList(), (in, out) -> Unit.INSTANCE, (in, e) -> Unit.INSTANCE,
                () -> { complete.countDown(); return Unit.INSTANCE; });
        // Waits up to 5 seconds; a timeout makes await return false and fails the test.
        assertTrue(complete.await(5, TimeUnit.SECONDS));
    }
}
