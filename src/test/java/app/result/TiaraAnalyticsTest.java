/*
 * Checks that tapping the reminder alarm row in the normal settings screen opens the system app
 * notification settings and also records an event with the Tiara tracker. The test reads the last
 * event the app's tracker holds and checks its action name, its type of 2 and its section.
 */
package app.result;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import com.kakao.tiara.TiaraEvent;
import com.kakao.tiara.TiaraTracker;
import com.kakao.tiara.TiaraTrackers;
import java.util.List;
import net.daum.android.mail.R;
import net.daum.android.mail.SettingRows;
import net.daum.android.mail.legacy.setting.activity.NormalSettingActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Analytics: opening the system notification page from the settings is tracked as a page view. */
@RunWith(RobolectricTestRunner.class)
public class TiaraAnalyticsTest {

    @Test
    public void systemNotificationPageIsTracked() {
        Context app = RuntimeEnvironment.getApplication();
        NormalSettingActivity settings = Robolectric.buildActivity(NormalSettingActivity.class,
                new Intent(app, NormalSettingActivity.class)).setup().get();
        // The row is found by its localized title from resources, not by a fixed string.
        SettingRows.click(settings, app.getString(R.string.setting_use_reminder_alarm));
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(settings).getNextStartedActivity().getAction());

        // The tracker is looked up by its registered name, and assertNotNull fails first if the
        // app never set it up.
        TiaraTracker tracker = TiaraTrackers.getInstance().getTrackers().get("daummailapp.m.app");
        assertNotNull(tracker);
        List<TiaraEvent> events = tracker.trackedEvents();
        // Only the last event is checked, so it must be the one this tap sent.
        TiaraEvent last = events.get(events.size() - 1);
        assertEquals("시스템_알림_세부설정_페이지", last.getActionName());
        assertEquals(2, last.getType());
        assertEquals("system", last.getSection());
    }
}
