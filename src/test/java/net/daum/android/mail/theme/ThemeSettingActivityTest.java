/*
 * Opens the theme setting screen with the stored theme at 0, taps the dark-theme row and checks
 * that both EnvManager and the "default" preference key_app_theme hold 2. Finishing the screen
 * after that change must start StartActivity, which is how the app restarts with the new theme.
 */
package net.daum.android.mail.theme;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import app.preference.PreferenceUtils;
import app.update.EnvManager;
import net.daum.android.mail.R;
import net.daum.android.mail.SettingRows;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Theme setting: a chosen theme is stored, and leaving with a changed theme restarts the app. */
@RunWith(RobolectricTestRunner.class)
public class ThemeSettingActivityTest {

    @Test
    public void darkThemeIsStoredAndRestartsTheApp() {
        Context app = RuntimeEnvironment.getApplication();
        ActivityController<ThemeSettingActivity> controller = Robolectric.buildActivity(ThemeSettingActivity.class,
                new Intent(app, ThemeSettingActivity.class)).setup();
        ThemeSettingActivity activity = controller.get();
        // This precondition makes the later value 2 show that a change happened.
        assertEquals(0, EnvManager.getInstance().getAppTheme());

        SettingRows.click(activity, app.getString(R.string.setting_app_theme_dark));
        assertEquals(2, EnvManager.getInstance().getAppTheme());
        // The 0 passed in is the default returned when the key is absent, so reading 2 proves the
        // choice was written.
        assertEquals(2, PreferenceUtils.getInt(app, 0, "default", "key_app_theme"));

        // Finishing is what triggers the restart, which shows up as a recorded started intent
        // compared by class-name string.
        activity.finish();
        assertEquals("net.daum.android.mail.StartActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
