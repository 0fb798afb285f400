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
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import java.util.ArrayList;
import java.util.List;
import mailapi.LoginServer;
import mailapi.MailApiServer;
import net.daum.android.mail.PortalAccountRule;
import net.daum.android.mail.R;
import net.daum.android.mail.StartOnHost;
import net.daum.android.mail.legacy.model.Account;
import net.daum.android.mail.login.account.setting.AccountPresetsListActivity;
import net.daum.android.mail.walkthrough.WalkthroughActivity;
import net.daum.mf.login.ui.MailBridgeActivity;
import net.daum.mf.login.ui.login.LoginActivity;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Portal sign-in on this machine: starts the mail API stand-in and the login server stand-in (stubs/mailapi), points
 * the app at them through its customAppInfoUrl and customLoginHost settings (the run trusts the login server's
 * certificate), and drives the app's own screens from the launcher: walkthrough, presets list, login SDK bridge, login
 * screen and the Kakao sign-in stand-in's dialog. Tests that use it load pages with HostWebView (@Config(shadows)).
 */
public class PortalSignIn extends ExternalResource {
    public MailApiServer server;
    public LoginServer login;
    public Activity bridge;
    public Intent loginIntent;

    @Override
    protected void before() throws Exception {
        server = new MailApiServer();
        String base = server.start(0);
        login = new LoginServer(server);
        String loginHost = login.start();
        System.setProperty("javax.net.ssl.trustStore", login.trustStore().toString());
        System.setProperty("javax.net.ssl.trustStorePassword", LoginServer.STORE_PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("default", Context.MODE_PRIVATE).edit()
                .putString("customAppInfoUrl", base + "/appinfo.json")
                .putString("customLoginHost", loginHost).commit();
    }

    @Override
    protected void after() {
        login.stop();
        server.stop();
    }

    /**
     * As a new user: opens the launcher, skips the walkthrough, taps the presets list's portal entry and opens the
     * bridge and the login screen it starts.
     */
    public Activity loginScreen() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        Activity start = StartOnHost.launch(app);
        Intent walk = shadowOf(start).getNextStartedActivityForResult().intent;
        Activity walkthrough = Robolectric.buildActivity(WalkthroughActivity.class, walk).setup().get();
        walkthrough.findViewById(R.id.button_skip).performClick();
        shadowOf(start).receiveResult(walk, shadowOf(walkthrough).getResultCode(), null);
        StartOnHost.settle(app, start);
        AccountPresetsListActivity presets = Robolectric.buildActivity(AccountPresetsListActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        ListView list = presets.binding.listView;
        list.performItemClick(list.getChildAt(0), 0, 0);
        return loginScreen(shadowOf(app).getNextStartedActivity());
    }

    /** Opens the login SDK's bridge that the app started and the login screen it starts. */
    public Activity loginScreen(Intent bridgeIntent) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(MailBridgeActivity.class.getName(), bridgeIntent.getComponent().getClassName());
        bridge = Robolectric.buildActivity(MailBridgeActivity.class, bridgeIntent).setup().get();
        StartOnHost.settle(app, bridge);
        loginIntent = shadowOf(bridge).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), loginIntent.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
        StartOnHost.settle(app, screen);
        return screen;
    }

    /** Taps the Kakao sign-in and types the id and password into its dialog (not yet confirmed). */
    public static AlertDialog signInDialog(Activity screen, String id, String password) throws InterruptedException {
        screen.findViewById(R.id.direct_kakao_login).performClick();
        return signInDialog(id, password);
    }

    /** Types the id and password into the Kakao sign-in dialog that shows (not yet confirmed). */
    public static AlertDialog signInDialog(String id, String password) throws InterruptedException {
        PortalAccountRule.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        List<EditText> fields = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), fields);
        fields.get(0).setText(id);
        fields.get(1).setText(password);
        return dialog;
    }

    /** Signs the user in from the presets list and returns the account the app stores. */
    public Account signIn(String id, String password) throws InterruptedException {
        signIn(loginScreen(), id, password);
        assertTrue(PortalAccountRule.waitFor(() -> !AccountManager2.Companion.getInstance().getAccounts().isEmpty()));
        return AccountManager2.Companion.getInstance().getAccounts().get(0);
    }

    /** Signs in on the login screen and hands its result to the bridge. */
    public void signIn(Activity screen, String id, String password) throws InterruptedException {
        signInDialog(screen, id, password).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue("the login screen ends", PortalAccountRule.waitFor(screen::isFinishing));
        shadowOf(bridge).receiveResult(loginIntent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    private static void collect(View view, List<EditText> out) {
        if (view instanceof EditText) out.add((EditText) view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }
}
