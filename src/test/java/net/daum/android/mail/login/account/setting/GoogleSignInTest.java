package net.daum.android.mail.login.account.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import account.AccountManager2;
import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.Status;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.DummySSLServerSocketFactory;
import com.icegreen.greenmail.util.GreenMailUtil;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import mailapi.SmtpStartTls;
import net.daum.android.mail.PortalAccountRule;
import net.daum.android.mail.R;
import net.daum.android.mail.StartOnHost;
import net.daum.android.mail.command.cinnamon.model.appInfo.AppInfo;
import net.daum.android.mail.legacy.model.Account;
import net.daum.android.mail.list.MailListActivity;
import net.daum.android.mail.list.view.MailListViewTest;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

/**
 * Adding Gmail by Google sign-in, where the AppInfo asks for it instead of IMAP: the presets list opens the
 * Google sign-in screen (without Play services it closes: GoogleLoginActivityTest). The host plays the device's part:
 * Play services installed, a Google account of this machine with a token that the mail API stand-in issued, and
 * Google's sign-in screen answering with that account; the app looks up its profile at the stand-in (customGoogleApiUrl) and its servers in
 * the provider list (gmail.com: GreenMail's IMAPS, and SMTP behind the STARTTLS front on 587), checks both with
 * XOAUTH2, adds the account and lists its inbox. TLS is the JDK's (GreenMail's TLS server offers ciphers that the
 * host's Conscrypt refuses).
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class GoogleSignInTest {
    @Rule
    public LocalMailProvider provider = new LocalMailProvider(true);

    /** Play services as the availability check reads it: installed, current, signed with Google's certificate. */
    private static void installPlayServices(Application app) throws Exception {
        Field known = Class.forName("com.google.android.gms.common.zzm").getDeclaredField("zza");
        known.setAccessible(true);
        Object google = ((Object[]) known.get(null))[0];
        Method bytes = Class.forName("com.google.android.gms.common.zzj").getDeclaredMethod("zzf");
        bytes.setAccessible(true);
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        gms.versionCode = GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE;
        gms.applicationInfo = new ApplicationInfo();
        gms.applicationInfo.packageName = gms.packageName;
        gms.applicationInfo.enabled = true;
        gms.signatures = new Signature[] {new Signature((byte[]) bytes.invoke(google))};
        shadowOf(app.getPackageManager()).installPackage(gms);
    }

    @Test
    public void aSignInBackedOutOfOnGooglesScreenClosesTheScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        installPlayServices(app);
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        GoogleLoginActivity signIn = Robolectric.buildActivity(GoogleLoginActivity.class).setup().get();
        StartOnHost.settle(app, signIn);
        signIn.binding.btnGoogleAddAccount.performClick();
        Intent screen = shadowOf(signIn).getNextStartedActivity();
        shadowOf(signIn).receiveResult(screen, Activity.RESULT_CANCELED,
                new Intent().putExtra("googleSignInStatus", new Status(GoogleSignInStatusCodes.SIGN_IN_CANCELLED)));
        assertTrue(signIn.isFinishing());
    }

    @Test
    public void googleSignInAddsTheAccountWhoseInboxListsItsMails() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // TLS on this machine: the run trusts GreenMail's certificate, which the STARTTLS front also shows
        Path trust = Files.createTempFile("greenmail", ".p12");
        try (InputStream in = DummySSLServerSocketFactory.class.getResourceAsStream("/greenmail.p12")) {
            Files.copy(in, trust, StandardCopyOption.REPLACE_EXISTING);
        }
        System.setProperty("javax.net.ssl.trustStore", trust.toString());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(new DummySSLServerSocketFactory().getKeyStore(), "changeit".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);

        // the Google account of this machine, its token issued by the stand-in, its mailbox at GreenMail
        String token = provider.api.issueToken(PortalAccountRule.USER);
        String email = "mailtester@daum.net";
        GreenMailUser user = provider.mail.setUser(email, email, token);
        for (String subject : new String[] {"Gmail first", "Gmail second"}) {
            user.deliver(GreenMailUtil.newMimeMessage("From: Ann <ann@localtest.example>\r\nTo: " + email
                    + "\r\nSubject: " + subject + "\r\n\r\nbody\r\n"));
        }
        installPlayServices(app);
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        app.getSharedPreferences("default", Context.MODE_PRIVATE).edit()
                .putString("customGoogleApiUrl", provider.api.baseUrl()).commit();
        AppInfo.setAppInfo(AppInfo.fromJson(AppInfo.toJson(AppInfo.getAppInfo())
                .replace("\"useGoogleIMAPLogin\":true", "\"useGoogleIMAPLogin\":false")));

        Intent home;
        try (SmtpStartTls front = new SmtpStartTls(587, tls, provider.mail.getSmtp().getPort())) {
            home = LocalMailProvider.nextStarted(signInFromPresets(app, email, token));
        }
        assertEquals(MailListActivity.class.getName(), home.getComponent().getClassName());
        Account added = AccountManager2.Companion.getInstance().getAccountsByEmail(email).get(0);
        assertEquals("127.0.0.1", added.getIncomingHost());
        assertEquals(provider.mail.getImaps().getPort(), added.getIncomingPort());
        assertEquals("oauth2", added.getIncomingSecurity());
        assertEquals("Mail Tester", added.getName());

        MailListActivity list = Robolectric.buildActivity(MailListActivity.class, home).setup().get();
        assertTrue(PortalAccountRule.tree(list.getWindow().getDecorView()),
                PortalAccountRule.waitFor(() -> MailListViewTest.shows(list, "Gmail first") && MailListViewTest.shows(list, "Gmail second")));

        // another Google account of this machine whose token Google refuses (revoked): the sign-in fails and closes,
        // no endless spinner
        while (shadowOf(app).getNextStartedActivity() != null) ;
        GoogleLoginActivity signIn = signInFromPresets(app, "other@daum.net", "revoked-token");
        assertTrue(PortalAccountRule.waitFor(signIn::isFinishing));
    }

    /**
     * Taps Google in the account presets, adds the Google account of this machine with its token, and lets Google's
     * sign-in screen answer with that account; returns the sign-in screen.
     */
    private static GoogleLoginActivity signInFromPresets(Application app, String email, String token) throws InterruptedException {
        AccountPresetsListActivity presets = Robolectric.buildActivity(AccountPresetsListActivity.class).setup().get();
        int google = 0;
        while (!"google".equals(presets.getPresets().get(google).getId())) {
            google++;
        }
        presets.binding.listView.performItemClick(null, google, google);
        GoogleLoginActivity signIn = Robolectric.buildActivity(GoogleLoginActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        StartOnHost.settle(app, signIn);
        // (the host keeps one account store a context: the screen's is the one the app asks)
        android.accounts.Account device = new android.accounts.Account(email, "com.google");
        AccountManager accounts = AccountManager.get(signIn);
        shadowOf(accounts).addAuthenticator("com.google");
        shadowOf(accounts).addAccount(device);
        accounts.setAuthToken(device, "oauth2:https://mail.google.com/ email profile", token);
        signIn.binding.btnGoogleAddAccount.performClick();

        // Google's sign-in screen answers with the account chosen on this machine
        Intent screen = shadowOf(signIn).getNextStartedActivity();
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", screen.getAction());
        shadowOf(signIn).receiveResult(screen, Activity.RESULT_OK, new Intent()
                .putExtra("googleSignInAccount", GoogleSignInAccount.fromAccount(device))
                .putExtra("googleSignInStatus", Status.RESULT_SUCCESS));
        return signIn;
    }
}
