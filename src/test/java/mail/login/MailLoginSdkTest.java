package mail.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import account.AccountManager2;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import app.dao.MailDao;
import app.dao.MessageDao;
import app.mail.display.FeatureFlags;
import java.util.ArrayList;
import java.util.List;
import mail.sync3.AbstractSyncManager;
import net.daum.android.mail.HostWebView;
import net.daum.android.mail.PortalAccountRule;
import net.daum.android.mail.legacy.model.Account;
import net.daum.android.mail.legacy.model.SMessage;
import net.daum.android.mail.legacy.model.folder.InboxFolder;
import net.daum.android.mail.legacy.model.folder.base.SFolder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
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
    @Rule
    public PortalSignIn portal = new PortalSignIn();

    @Test
    public void aSeededUserSignsInFromThePresetsAndTheAccountsInboxHoldsTheSeedsMails() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity login = portal.loginScreen();
        AlertDialog refused = PortalSignIn.signInDialog(login, "mailtester", "wrong");
        refused.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(PortalAccountRule.waitFor(() -> ShadowDialog.getLatestDialog() != refused && ShadowDialog.getLatestDialog().isShowing()));
        List<String> alert = PortalAccountRule.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(alert.toString(), alert.contains(app.getString(loginsdk.R.string.daum_login_sdk_kakao_login_faliure_message)));
        ShadowDialog.getLatestDialog().dismiss();
        assertTrue(AccountManager2.Companion.getInstance().getAccounts().isEmpty());

        Account account = portal.signIn("mailtester", "test1234");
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
}
