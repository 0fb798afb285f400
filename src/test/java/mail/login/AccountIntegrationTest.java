/*
 * Starts from a portal account of type DAUM_COOKIE, opens the mail list and its side menu, and
 * taps the merge button. Robolectric only records started activities, so the test builds each one
 * from its recorded intent: first the login SDK bridge, then the browser it starts for a result.
 * It confirms the sign-in dialog, passes the browser's result back to the bridge by hand, and
 * waits until the stored account's type becomes DAUM_COMBINED_COOKIE. A LoginServer built on the
 * rule's mail server runs around each test.
 */
package mail.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import account.AccountManager2;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import auth.token.TokenType;
import mailapi.LoginServer;
import net.daum.android.mail.HostWebView;
import net.daum.android.mail.PortalAccountRule;
import net.daum.android.mail.R;
import net.daum.android.mail.StartOnHost;
import net.daum.android.mail.list.MailListActivity;
import net.daum.mf.login.ui.MailBridgeActivity;
import net.daum.mf.login.ui.browser.BrowserActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Account integration: a portal account that is not yet integrated (as older versions stored it) shows the
 * side menu's merge button; its tap opens the login SDK's bridge and browser on the unify page, which starts the Kakao
 * sign-in (the stand-in, at the login server stand-in), and the login comes back to the account, now integrated.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostWebView.class)
public class AccountIntegrationTest {
    @Rule
    public PortalAccountRule portal = new PortalAccountRule();
    private LoginServer login;

    @Before
    public void startLoginServer() throws Exception {
        // start() returns the host that the app is pointed at below through the customLoginHost
        // preference.
        login = new LoginServer(portal.server);
        String host = login.start();
        // The JVM-wide trust store is set to the login server's PKCS12 store, so HTTPS connections
        // to that server are accepted. stopLoginServer does not reset these properties.
        System.setProperty("javax.net.ssl.trustStore", login.trustStore().toString());
        System.setProperty("javax.net.ssl.trustStorePassword", LoginServer.STORE_PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        // commit() writes synchronously, so the host is stored before any activity in the test
        // reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("default", Context.MODE_PRIVATE).edit()
                .putString("customLoginHost", host).commit();
    }

    @After
    public void stopLoginServer() {
        login.stop();
    }

    @Test
    public void theMergeButtonIntegratesThePortalAccount() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long id = portal.account.getId();
        // Precondition: the account starts as not integrated; the final wait checks that this type
        // changes.
        assertEquals(TokenType.DAUM_COOKIE, portal.account.getAccountType());
        Intent home = new Intent(app, MailListActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("byScheme", false);
        MailListActivity list = Robolectric.buildActivity(MailListActivity.class, home).setup().get();
        // The menu button may not exist right after setup, so the test waits for it before
        // clicking.
        assertTrue(PortalAccountRule.waitFor(() -> list.findViewById(R.id.menu_btn) != null));
        list.findViewById(R.id.menu_btn).performClick();
        View merge = list.findViewById(R.id.merge_account_button);
        // The merge button is looked up before its layer is shown; the click only happens once the
        // layer is visible.
        assertTrue(PortalAccountRule.waitFor(() -> list.findViewById(R.id.merge_account_layer).getVisibility() == View.VISIBLE));
        merge.performClick();

        Intent bridgeIntent = shadowOf(list).getNextStartedActivity();
        assertEquals(MailBridgeActivity.class.getName(), bridgeIntent.getComponent().getClassName());
        Activity bridge = Robolectric.buildActivity(MailBridgeActivity.class, bridgeIntent).setup().get();
        // settle lets the bridge finish its start-up work before its started-for-result intent is
        // read.
        StartOnHost.settle(app, bridge);
        Intent browserIntent = shadowOf(bridge).getNextStartedActivityForResult().intent;
        assertEquals(BrowserActivity.class.getName(), browserIntent.getComponent().getClassName());
        Activity browser = Robolectric.buildActivity(BrowserActivity.class, browserIntent).setup().get();
        StartOnHost.settle(app, browser);

        // This overload takes no screen: the dialog is expected to be already showing, opened from
        // the browser's page.
        AlertDialog dialog = PortalSignIn.signInDialog("mailtester", "test1234");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue("the browser ends", PortalAccountRule.waitFor(browser::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(browser).getResultCode());
        // Activity results are not delivered between activities built by hand, so the browser's
        // result code and data are handed to the bridge as the answer to the intent it started.
        shadowOf(bridge).receiveResult(browserIntent, shadowOf(browser).getResultCode(), shadowOf(browser).getResultIntent());

        // The integration finishes after the bridge gets its result, so the account type is polled
        // rather than read once.
        assertTrue("the account is integrated", PortalAccountRule.waitFor(() ->
                AccountManager2.Companion.getInstance().getAccountById(id).getAccountType() == TokenType.DAUM_COMBINED_COOKIE));
    }
}
