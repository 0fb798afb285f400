/*
 * Opens the manage-app settings screen, checks that the download path row is listed, clicks the
 * storage row, and waits for the quota screen built from the fired intent to show its usage view
 * with text.
 */
package net.daum.android.mail.legacy.setting.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import java.time.Duration;
import net.daum.android.mail.R;
import net.daum.android.mail.SettingRows;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Manage app and data: the download path is listed and the storage row shows the app's storage use. */
@RunWith(RobolectricTestRunner.class)
public class ManageAppSettingActivityTest {

    @Test
    public void storageRowShowsTheStorageUse() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ManageAppSettingActivity manage = Robolectric.buildActivity(ManageAppSettingActivity.class,
                new Intent(app, ManageAppSettingActivity.class)).setup().get();
        assertTrue(SettingRows.titles(manage).contains(app.getString(R.string.setting_data_download_path)));

        SettingRows.click(manage, app.getString(R.string.setting_optimize_data_title));
        Intent quotaIntent = shadowOf(manage).getNextStartedActivity();
        assertEquals(QuotaActivity.class.getName(), quotaIntent.getComponent().getClassName());
        QuotaActivity quota = Robolectric.buildActivity(QuotaActivity.class, quotaIntent).setup().get();
        // Up to 100 rounds of a 50 ms real sleep plus 50 ms of looper time, about 5 s of wall
        // time, ending early once the view is visible. Both kinds of waiting are given so work on
        // other threads and posts to the main thread can each advance.
        for (int i = 0; i < 100 && quota.mailWrapView.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // Checked after the loop, so a timeout fails here rather than being silently accepted.
        assertEquals(View.VISIBLE, quota.mailWrapView.getVisibility());
        assertFalse(quota.usageView.getText().toString().isEmpty());
    }
}
