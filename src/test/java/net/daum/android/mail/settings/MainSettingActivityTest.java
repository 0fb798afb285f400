/*
 * Builds the settings hub with one saved IMAP account and checks its two areas. The account area
 * must hold exactly one row showing that account's address. The menu area must hold six rows, the
 * first titled with the general-settings string. Tapping the general-settings item must start
 * NormalSettingActivity. The account comes from MailServerAccount, and its stop runs in finally,
 * so it ends even when an assertion fails.
 */
package net.daum.android.mail.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import net.daum.android.mail.MailServerAccount;
import net.daum.android.mail.R;
import net.daum.android.mail.SettingRows;
import net.daum.android.mail.legacy.model.Account;
import net.daum.android.mail.legacy.setting.activity.NormalSettingActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Settings hub: opened from the side menu's settings item with the intent the menu builds. */
@RunWith(RobolectricTestRunner.class)
public class MainSettingActivityTest {

    @Test
    public void listsTheAccountsAndTheMenuAndOpensGeneralSettings() {
        MailServerAccount mail = new MailServerAccount();
        try {
            mail.saveAccount(Account.TYPE_IMAP);
            Context app = RuntimeEnvironment.getApplication();
            Intent intent = new Intent(app, MainSettingActivity.class)
                    .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            MainSettingActivity activity = Robolectric.buildActivity(MainSettingActivity.class, intent).setup().get();

            // This expects exactly one row, matching the single account saved above.
            assertEquals(1, activity.getSettingAccountLayer().getChildCount());
            assertTrue(SettingRows.texts(activity.getSettingAccountLayer()).toString(),
                    SettingRows.texts(activity.getSettingAccountLayer()).contains(MailServerAccount.EMAIL));
            // Six rows make up the full menu, and the row at index 0 must carry the
            // general-settings title as its first text.
            assertEquals(6, activity.getSettingItemLayer().getChildCount());
            assertEquals(app.getString(R.string.setting_normal),
                    SettingRows.texts(activity.getSettingItemLayer().getChildAt(0)).get(0));

            activity.findViewById(R.id.setting_normal).performClick();
            // Robolectric records the started intent instead of launching it, so the target is
            // checked by its class name.
            assertEquals(NormalSettingActivity.class.getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        } finally {
            mail.stop();
        }
    }
}
