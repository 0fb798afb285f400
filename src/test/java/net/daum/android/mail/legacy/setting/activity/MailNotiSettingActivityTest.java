/*
 * Checks notification settings per account. The first test saves an IMAP account on a
 * MailServerAccount. The chooser, opened with request type 1, fires the notification screen's
 * intent for that account with no tap. The test then flips the preview row and opens the
 * block-time screen. The second test applies a PortalAccountRule by hand and checks that the
 * address-only push filter, stored as mode 1, is unchanged after the filter screen opens again.
 */
package net.daum.android.mail.legacy.setting.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import account.AccountManager2;
import android.content.Context;
import android.content.Intent;
import net.daum.android.mail.MailServerAccount;
import net.daum.android.mail.PortalAccountRule;
import net.daum.android.mail.R;
import net.daum.android.mail.SettingRows;
import net.daum.android.mail.legacy.model.Account;
import org.junit.Test;
import org.junit.runner.Description;
import org.junit.runner.RunWith;
import org.junit.runners.model.Statement;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Notification settings per account: reached through the account chooser; the preview toggle is kept. */
@RunWith(RobolectricTestRunner.class)
public class MailNotiSettingActivityTest {

    @Test
    public void chooserOpensTheAccountsNotificationSettings() {
        // The mail server is stopped in finally, so it stops even when an assertion fails.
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
            // before comes from the Account object held here, while the later value is read again
            // from AccountManager2, so inequality shows the stored setting flipped.
            boolean before = account.getSettings().getNotificationPreviewSetting(true);
            SettingRows.click(noti, app.getString(R.string.setting_show_notification_context));
            assertNotEquals(before, AccountManager2.Companion.getInstance().getAccountById(account.getId())
                    .getSettings().getNotificationPreviewSetting(true));

            SettingRows.click(noti, app.getString(R.string.setting_noti_block_time_setting_title));
            Intent blockTime = shadowOf(noti).getNextStartedActivity();
            assertEquals(MailNotiBlockTimeSettingActivity.class.getName(), blockTime.getComponent().getClassName());
            // Only setup is run: the block-time screen must start from this intent without
            // throwing.
            Robolectric.buildActivity(MailNotiBlockTimeSettingActivity.class, blockTime).setup();
        } finally {
            mail.stop();
        }
    }

    /** A portal account's address-only filter, chosen on the filter screen, stays when the screen opens again. */
    @Test
    public void addressFilterStaysWhenTheFilterScreenOpensAgain() throws Throwable {
        // The rule is applied by hand rather than as a field rule, so only this test gets the
        // portal account; Description.EMPTY satisfies apply's signature.
        PortalAccountRule portal = new PortalAccountRule();
        portal.apply(new Statement() {
            @Override
            public void evaluate() throws Throwable {
                long id = portal.account.getId();
                Context app = RuntimeEnvironment.getApplication();
                try {
                    Intent choose = new Intent(app, SettingAccountChooseActivity.class).putExtra("accountChooserRequestType", 1);
                    SettingAccountChooseActivity chooser = Robolectric.buildActivity(SettingAccountChooseActivity.class, choose).setup().get();
                    MailNotiSettingActivity noti = Robolectric.buildActivity(MailNotiSettingActivity.class,
                            shadowOf(chooser).getNextStartedActivity()).setup().get();
                    SettingRows.click(noti, app.getString(R.string.setting_push_use));
                    Intent filterIntent = shadowOf(noti).getNextStartedActivity();
                    assertEquals(MailNotiFilterSettingActivity.class.getName(), filterIntent.getComponent().getClassName());

                    MailNotiFilterSettingActivity filter = Robolectric.buildActivity(MailNotiFilterSettingActivity.class, filterIntent).setup().get();
                    filter.findViewById(R.id.push_address_radio_item).performClick();
                    // Mode 1 is what the address-only radio stores, and saving is polled because
                    // it completes asynchronously.
                    assertTrue(PortalAccountRule.waitFor(() -> pushStatus(id) == 1));
                    filter.finish();

                    // Opening the screen again only shows the mode; it sends no change.
                    Robolectric.buildActivity(MailNotiFilterSettingActivity.class, filterIntent).setup();
                    // 20 rounds of 100 ms looper time plus a 50 ms real sleep give about 2 s of
                    // simulated time and 1 s of wall time. The mode is asserted after every round,
                    // so a late change from the reopened screen is caught.
                    for (int i = 0; i < 20; i++) {
                        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
                        Thread.sleep(50);
                        assertEquals(1, pushStatus(id));
                    }
                } finally { // the other case expects its own account alone
                    // blockingAwait makes the deletion finish before the test returns.
                    AccountManager2.Companion.getInstance().deleteAccounts2(app, new long[] {id}).blockingAwait();
                }
            }
        }, Description.EMPTY).evaluate();
    }

    /**
     * Reads the stored account again on every call, so polling sees saved changes.
     */
    private static int pushStatus(long accountId) {
        return AccountManager2.Companion.getInstance().getAccountById(accountId).getSettings().usePushMailStatus();
    }
}
