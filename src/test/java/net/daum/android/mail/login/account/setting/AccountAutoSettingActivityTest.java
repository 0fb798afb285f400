package net.daum.android.mail.login.account.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import app.dao.AccountDao;
import java.util.List;
import net.daum.android.mail.legacy.model.Account;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 8: an IMAP account from a preset. The "others" preset, first without an address (refused), then an address of
 * the provider list's domain and a password;
 * the servers come from the provider list that the app fetches (v2/app/provider), the connection is tested against
 * GreenMail, and the following IMAP, incoming and outgoing steps save the account.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountAutoSettingActivityTest {
    @Rule
    public LocalMailProvider provider = new LocalMailProvider();

    @Test
    public void addsImapAccountFromProviderList() throws Exception {
        AccountPresetsListActivity presets = Robolectric.buildActivity(AccountPresetsListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AccountPresetsListActivity.class)).setup().get();
        ListView list = presets.getBinding().listView;
        shadowOf(list).performItemClick(list.getAdapter().getCount() - 1);
        Intent intent = shadowOf(presets).getNextStartedActivity();

        AccountAutoSettingActivity auto = Robolectric.buildActivity(AccountAutoSettingActivity.class, intent).setup().get();
        // no address typed: the screen says so and tests no connection
        auto.getBinding().activityAccountAutoSettingPassword.setText(LocalMailProvider.PASSWORD);
        auto.getBinding().activityAccountAutoSettingNextBtn.performClick();
        assertEquals(auto.getString(net.daum.android.mail.R.string.error_email_empty), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(auto).getNextStartedActivity());

        auto.getBinding().activityAccountAutoSettingEmail.setText(LocalMailProvider.EMAIL);
        auto.getBinding().activityAccountAutoSettingPassword.setText(LocalMailProvider.PASSWORD);
        auto.getBinding().activityAccountAutoSettingNextBtn.performClick();
        intent = LocalMailProvider.nextStarted(auto);
        Account found = (Account) intent.getSerializableExtra("manualAccount");
        assertEquals("127.0.0.1", found.getIncomingHost());
        assertEquals(provider.mail.getImap().getPort(), found.getIncomingPort());
        assertEquals(provider.mail.getSmtp().getPort(), found.getSmtpPort());

        AccountManualSettingActivity choose = Robolectric.buildActivity(AccountManualSettingActivity.class, intent).setup().get();
        choose.getBinding().leftButton.performClick();
        intent = shadowOf(choose).getNextStartedActivity();
        AccountManualSettingIncomingActivity incoming =
                Robolectric.buildActivity(AccountManualSettingIncomingActivity.class, intent).setup().get();
        incoming.getBinding().accountManualSettingNextBtn.performClick();
        intent = LocalMailProvider.nextStarted(incoming);
        AccountManualSettingOutgoingActivity outgoing =
                Robolectric.buildActivity(AccountManualSettingOutgoingActivity.class, intent).setup().get();
        outgoing.getBinding().nextButton.performClick();
        intent = LocalMailProvider.nextStarted(outgoing);
        assertEquals("net.daum.android.mail.StartActivity", intent.getComponent().getClassName());

        List<Account> saved = AccountDao.INSTANCE.getAll(RuntimeEnvironment.getApplication());
        assertEquals(1, saved.size());
        assertEquals(LocalMailProvider.EMAIL, saved.get(0).getEmail());
        assertEquals(Account.TYPE_IMAP, saved.get(0).getIncomingType());
        assertEquals(provider.mail.getImap().getPort(), saved.get(0).getIncomingPort());
        assertEquals(LocalMailProvider.PASSWORD, saved.get(0).getSmtpPassword());
    }
}
