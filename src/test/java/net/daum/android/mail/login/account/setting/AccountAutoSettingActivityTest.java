package net.daum.android.mail.login.account.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import account.AccountManager2;
import app.dao.AccountDao;
import kotlin.Unit;
import net.daum.android.mail.R;
import net.daum.android.mail.legacy.model.Account;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * IMAP and POP3 accounts from a preset. The "others" preset, first without an address (refused), then an
 * address of one of the provider list's domains and a password; the servers come from the provider list that the app
 * fetches (v2/app/provider), the connection is tested against GreenMail, and the IMAP or POP3, incoming and outgoing
 * steps save the account. A wrong password at the address step still leads on; the right one, typed again at the
 * incoming and outgoing steps, is the one saved.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountAutoSettingActivityTest {
    @Rule
    public LocalMailProvider provider = new LocalMailProvider();

    private static AccountAutoSettingActivity autoSetting() {
        AccountPresetsListActivity presets = Robolectric.buildActivity(AccountPresetsListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AccountPresetsListActivity.class)).setup().get();
        ListView list = presets.getBinding().listView;
        shadowOf(list).performItemClick(list.getAdapter().getCount() - 1);
        return Robolectric.buildActivity(AccountAutoSettingActivity.class, shadowOf(presets).getNextStartedActivity()).setup().get();
    }

    /** Address and password on the auto-setting screen, then IMAP or POP3 and the next steps with the right password. */
    private Account add(AccountAutoSettingActivity auto, String email, String password, boolean imap) throws InterruptedException {
        auto.getBinding().activityAccountAutoSettingEmail.setText(email);
        auto.getBinding().activityAccountAutoSettingPassword.setText(password);
        auto.getBinding().activityAccountAutoSettingNextBtn.performClick();
        Intent intent = LocalMailProvider.nextStarted(auto);
        Account found = (Account) intent.getSerializableExtra("manualAccount");
        assertEquals("127.0.0.1", found.getIncomingHost());
        assertEquals(imap ? provider.mail.getImap().getPort() : provider.mail.getPop3().getPort(), found.getIncomingPort());
        assertEquals(provider.mail.getSmtp().getPort(), found.getSmtpPort());

        AccountManualSettingActivity choose = Robolectric.buildActivity(AccountManualSettingActivity.class, intent).setup().get();
        (imap ? choose.getBinding().leftButton : choose.getBinding().rightButton).performClick();
        AccountManualSettingIncomingActivity incoming = Robolectric.buildActivity(AccountManualSettingIncomingActivity.class,
                shadowOf(choose).getNextStartedActivity()).setup().get();
        incoming.getPasswordField().setText(LocalMailProvider.PASSWORD);
        incoming.getBinding().accountManualSettingNextBtn.performClick();
        AccountManualSettingOutgoingActivity outgoing = Robolectric.buildActivity(AccountManualSettingOutgoingActivity.class,
                LocalMailProvider.nextStarted(incoming)).setup().get();
        outgoing.getPasswordEditText().setText(LocalMailProvider.PASSWORD);
        outgoing.getBinding().nextButton.performClick();
        assertEquals("net.daum.android.mail.StartActivity", LocalMailProvider.nextStarted(outgoing).getComponent().getClassName());
        return AccountManager2.Companion.getInstance().getAccountsByEmail(email).get(0);
    }

    @Test
    public void addsImapAndPop3AccountsFromProviderList() throws Exception {
        AccountAutoSettingActivity auto = autoSetting();
        // no address typed: the screen says so and tests no connection
        auto.getBinding().activityAccountAutoSettingPassword.setText(LocalMailProvider.PASSWORD);
        auto.getBinding().activityAccountAutoSettingNextBtn.performClick();
        assertEquals(auto.getString(net.daum.android.mail.R.string.error_email_empty), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(auto).getNextStartedActivity());

        Account imap = add(auto, LocalMailProvider.EMAIL, LocalMailProvider.PASSWORD, true);
        assertEquals(Account.TYPE_IMAP, imap.getIncomingType());
        assertEquals(provider.mail.getImap().getPort(), imap.getIncomingPort());
        assertEquals(LocalMailProvider.PASSWORD, imap.getSmtpPassword());

        String popEmail = "user@pop3.localtest.example";
        provider.mail.setUser(popEmail, popEmail, LocalMailProvider.PASSWORD);
        Account pop = add(autoSetting(), popEmail, "wrong-secret", false);
        assertEquals(Account.TYPE_POP, pop.getIncomingType());
        assertEquals(LocalMailProvider.PASSWORD, pop.getIncomingPassword());
        assertEquals(LocalMailProvider.PASSWORD, pop.getSmtpPassword());
        assertEquals(provider.mail.getPop3().getPort(), pop.getIncomingPort());
        assertEquals(2, AccountDao.INSTANCE.getAll(RuntimeEnvironment.getApplication()).size());
    }

    @Test
    public void theDuplicateDialogGoesOnOnlyOnOk() {
        AccountAutoSettingActivity auto = autoSetting();
        int[] goneOn = {0};
        auto.showDuplicateDialog(new Account(), () -> { goneOn[0]++; return Unit.INSTANCE; });
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_dialog_two_button).findViewById(R.id.leftButton).performClick();
        assertEquals(0, goneOn[0]);
        auto.showDuplicateDialog(new Account(), () -> { goneOn[0]++; return Unit.INSTANCE; });
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_dialog_two_button).findViewById(R.id.rightButton).performClick();
        assertEquals(1, goneOn[0]);
    }
}
