/*
 * Stores the debug flag and copies it into the static MailApplication.debugForceLog, reading it
 * from storage as start-up does. The manage-app screen is built only after that. The test then
 * follows the experimental row to ExperimentalSettingActivity, taps the integration-test switch
 * and checks that the switch was written to the "default" preferences. The static flag is reset in
 * finally, so later tests in the same process do not start in debug mode.
 */
package net.daum.android.mail.settings.experimental;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import app.preference.PreferenceUtils;
import net.daum.android.mail.MailApplication;
import net.daum.android.mail.PortalAccountRule;
import net.daum.android.mail.R;
import net.daum.android.mail.SettingRows;
import net.daum.android.mail.legacy.setting.activity.ManageAppSettingActivity;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Experimental settings: with the stored debug mode (read at start as StartActivity does) and a portal
 * account, the manage-app screen lists them; a test switch there is stored.
 */
@RunWith(RobolectricTestRunner.class)
public class ExperimentalSettingActivityTest {
    /**
     * The rule sets up and tears down the portal account around each test.
     */
    @Rule public final PortalAccountRule portal = new PortalAccountRule();

    @Test
    public void debugModeListsExperimentsAndTheirSwitchesAreStored() {
        Context app = RuntimeEnvironment.getApplication();
        // The flag is written to the "default" preference file first and then read back, so the
        // static field gets its value from storage.
        PreferenceUtils.putBoolean(app, "default", "debug_force_log", true);
        MailApplication.debugForceLog = PreferenceUtils.getBoolean(app, "default", "debug_force_log", false);

        try {
            openExperimentsAndToggle(app);
        } finally {
            // Static state outlives the test, so it is put back even when an assertion above
            // fails.
            MailApplication.debugForceLog = false;
        }
    }

    private static void openExperimentsAndToggle(Context app) {
        ManageAppSettingActivity manage = Robolectric.buildActivity(ManageAppSettingActivity.class,
                new Intent(app, ManageAppSettingActivity.class)).setup().get();
        // The row is found by its visible title string, and the started intent is then read from
        // the shadow.
        SettingRows.click(manage, app.getString(R.string.setting_experimental_title));
        Intent intent = shadowOf(manage).getNextStartedActivity();
        assertEquals(ExperimentalSettingActivity.class.getName(), intent.getComponent().getClassName());

        ExperimentalSettingActivity experiments = Robolectric.buildActivity(ExperimentalSettingActivity.class, intent).setup().get();
        SettingRows.click(experiments, "NeedIntegration Test");
        // False is the default returned when the key was never written, so reading true proves the
        // tap stored it.
        assertTrue(PreferenceUtils.getBoolean(app, "default", "need_integration_test", false));
    }
}
