/*
 * Opens general settings, checks that the font size row is listed, flips the preview row and
 * checks the change in both EnvManager and the stored preference, then checks that the theme row
 * starts ThemeSettingActivity.
 */
package net.daum.android.mail.legacy.setting.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import app.preference.PreferenceUtils;
import app.update.EnvManager;
import net.daum.android.mail.R;
import net.daum.android.mail.SettingRows;
import net.daum.android.mail.theme.ThemeSettingActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** General settings, opened from the settings hub with the intent it builds. */
@RunWith(RobolectricTestRunner.class)
public class NormalSettingActivityTest {

    @Test
    public void previewToggleIsStoredAndThemeRowOpensThemes() {
        Context app = RuntimeEnvironment.getApplication();
        NormalSettingActivity activity = Robolectric.buildActivity(NormalSettingActivity.class,
                new Intent(app, NormalSettingActivity.class)).setup().get();
        assertTrue(SettingRows.titles(activity).contains(app.getString(R.string.setting_view_fontSize)));
        // Preview starts on, so a single click turning it off shows that the row toggles.
        assertTrue(EnvManager.getInstance().isDisplayPreview());

        SettingRows.click(activity, app.getString(R.string.setting_view_preview));
        assertFalse(EnvManager.getInstance().isDisplayPreview());
        // The read passes true as the default, so false here proves a false value was stored.
        assertFalse(PreferenceUtils.getBoolean(app, "displayPreview", true));

        // The started intent is read from the settings activity's shadow and must name the theme
        // screen.
        SettingRows.click(activity, app.getString(R.string.setting_use_theme));
        assertEquals(ThemeSettingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
