package mail.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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
import android.widget.EditText;
import android.widget.ListView;
import app.dao.MailDao;
import app.dao.MessageDao;
import app.mail.display.FeatureFlags;
import cinnamon.api.CinnamonClient;
import java.util.ArrayList;
import java.util.List;
import mail.sync3.AbstractSyncManager;
import mailapi.LoginServer;
import mailapi.MailApiServer;
import net.daum.android.mail.HostWebView;
import net.daum.android.mail.PortalAccountRule;
import net.daum.android.mail.R;
import net.daum.android.mail.StartOnHost;
import net.daum.android.mail.command.cinnamon.api.CinnamonAPI;
import net.daum.android.mail.command.cinnamon.model.appInfo.AppInfo;
import net.daum.android.mail.legacy.model.Account;
import net.daum.android.mail.legacy.model.SMessage;
import net.daum.android.mail.legacy.model.folder.InboxFolder;
import net.daum.android.mail.legacy.model.folder.base.SFolder;
import net.daum.android.mail.login.account.setting.AccountPresetsListActivity;
import net.daum.mf.login.ui.MailBridgeActivity;
import net.daum.mf.login.ui.login.LoginActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Adding a portal account: the presets list's portal entry opens the login SDK's bridge and its login screen, the
 * Kakao sign-in (its stand-in) signs a seeded user in at the login server stand-in on this machine, the SSO page
 * logs the token in, and the app stores the account, whose inbox then holds the mail API stand-in's mails.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostWebView.class)
public class MailLoginSdkTest {
    private MailApiServer server;
    private LoginServer login;

    @Before
    public void startServers() throws Exception {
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
        AppInfo.setAppInfo(CinnamonAPI.Data.appInfoWithTenth());
        CinnamonAPI.reset();
        CinnamonClient c = CinnamonClient.INSTANCE;
        c.setCinnamonApi(c.createApi(10000L, 30000L, 30000L));
    }

    @After
    public void stopServers() {
        login.stop();
        server.stop();
    }

    @Test
    public void aSeededUserSignsInFromThePresetsAndTheAccountsInboxHoldsTheSeedsMails() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity login = signInScreen(app);
        AlertDialog signIn = signInDialog(login, "mailtester", "wrong");
        signIn.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(PortalAccountRule.waitFor(() -> ShadowDialog.getLatestDialog() != signIn && ShadowDialog.getLatestDialog().isShowing()));
        assertTrue(texts(ShadowDialog.getLatestDialog()).toString(), texts(ShadowDialog.getLatestDialog())
                .contains(app.getString(loginsdk.R.string.daum_login_sdk_kakao_login_faliure_message)));
        ShadowDialog.getLatestDialog().dismiss();
        assertTrue(AccountManager2.Companion.getInstance().getAccounts().isEmpty());

        AlertDialog retry = signInDialog(login, "mailtester", "test1234");
        retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue("the login screen ends", PortalAccountRule.waitFor(login::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());

        shadowOf(bridge).receiveResult(loginIntent, Activity.RESULT_OK, shadowOf(login).getResultIntent());
        assertTrue(PortalAccountRule.waitFor(() -> !AccountManager2.Companion.getInstance().getAccounts().isEmpty()));
        Account account = AccountManager2.Companion.getInstance().getAccounts().get(0);
        assertEquals("mailtester@daum.net", account.getEmail());
        assertTrue(account.getToken().startsWith("tok-mailtester-"));

        AbstractSyncManager sync = FeatureFlags.createSyncManager(app, account, null);
        sync.onAccountChanged(account);
        sync.reset();
        SFolder inbox = MailDao.DEFAULT_INSTANCE.getFolderByType(app, account.getId(), InboxFolder.class);
        List<String> subjects = new ArrayList<>();
        for (SMessage m : MessageDao.instance.getFolderMessages(app, account.getId(), inbox.getId(), 0, 100)) subjects.add(m.getSubject());
        assertTrue(subjects.toString(), subjects.contains("Welcome to your mailbox"));
    }

    private Activity bridge;
    private Intent loginIntent;

    private Activity signInScreen(Application app) throws InterruptedException {
        AccountPresetsListActivity presets = Robolectric.buildActivity(AccountPresetsListActivity.class).setup().get();
        ListView list = presets.binding.listView;
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent bridgeIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(MailBridgeActivity.class.getName(), bridgeIntent.getComponent().getClassName());
        bridge = Robolectric.buildActivity(MailBridgeActivity.class, bridgeIntent).setup().get();
        StartOnHost.settle(app, bridge);
        loginIntent = shadowOf(bridge).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), loginIntent.getComponent().getClassName());
        Activity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
        StartOnHost.settle(app, login);
        return login;
    }

    private static AlertDialog signInDialog(Activity login, String id, String password) throws InterruptedException {
        login.findViewById(R.id.direct_kakao_login).performClick();
        PortalAccountRule.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        List<EditText> fields = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), fields);
        fields.get(0).setText(id);
        fields.get(1).setText(password);
        return dialog;
    }

    private static void collect(View view, List<EditText> out) {
        if (view instanceof EditText) out.add((EditText) view);
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }

    private static List<String> texts(android.app.Dialog dialog) {
        return PortalAccountRule.texts(dialog.getWindow().getDecorView());
    }
}
