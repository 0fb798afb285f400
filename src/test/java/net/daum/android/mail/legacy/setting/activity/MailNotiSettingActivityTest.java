package net.daum.android.mail.legacy.setting.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import account.AccountManager2;
import android.content.Context;
import android.content.Intent;
import net.daum.android.mail.MailServerAccount;
import net.daum.android.mail.R;
import net.daum.android.mail.SettingRows;
import net.daum.android.mail.legacy.model.Account;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Notification settings per account (job 37): reached through the account chooser; the preview toggle is kept. */
@RunWith(RobolectricTestRunner.class)
public class MailNotiSettingActivityTest {

    @Test
    public void chooserOpensTheAccountsNotificationSettings() {
        MailServerAccount mail = new MailServerAccount();
        try {
            Account account = mail.saveAccount(Account.TYPE_IMAP);
            Context app = RuntimeEnvironment.getApplication();
            Intent choose = new Intent(app, SettingAccountChooseActivity.class).putExtra("accountChooserRequestType", 1);
            SettingAccountChooseActivity chooser = Robolectric.buildActivity(SettingAccountChooseActivity.class, choose).setup().get();
            Intent notiIntent = shadowOf(chooser).getNextStartedActivity();
            assertEquals(MailNotiSettingActivity.class.getName(), notiIntent.getComponent().getClassName());
            assertEquals(account.getId(), notiIntent.getLongExtra("accountId", 0));

            MailNotiSettingActivity noti = Robolectric.buildActivity(MailNotiSettingActivity.class, notiIntent).setup().get();
            assertTrue(SettingRows.titles(noti).contains(app.getString(R.string.setting_push_use)));
            boolean before = account.getSettings().getNotificationPreviewSetting(true);
            SettingRows.click(noti, app.getString(R.string.setting_show_notification_context));
            assertNotEquals(before, AccountManager2.Companion.getInstance().getAccountById(account.getId())
                    .getSettings().getNotificationPreviewSetting(true));

            SettingRows.click(noti, app.getString(R.string.setting_noti_block_time_setting_title));
            Intent blockTime = shadowOf(noti).getNextStartedActivity();
            assertEquals(MailNotiBlockTimeSettingActivity.class.getName(), blockTime.getComponent().getClassName());
            Robolectric.buildActivity(MailNotiBlockTimeSettingActivity.class, blockTime).setup();
        } finally {
            mail.stop();
        }
    }
}
