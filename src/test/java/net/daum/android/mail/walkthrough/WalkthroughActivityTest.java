/*
 * Follows the first run from the launcher. StartOnHost.launch opens the start screen, which starts
 * the walkthrough for a result. The next button moves the pager to page 1. Skip finishes the
 * walkthrough with RESULT_CANCELED and stores firstRunning as false in the "guide" preferences.
 * The cancel result is then handed back to the start screen, which must go on to
 * AccountPresetsListActivity.
 */
package net.daum.android.mail.walkthrough;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import androidx.viewpager2.widget.ViewPager2;
import app.preference.PreferenceUtils;
import net.daum.android.mail.R;
import net.daum.android.mail.StartOnHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The first-run walkthrough, as the launcher opens it: its pages, and leaving it for the account presets. */
@RunWith(RobolectricTestRunner.class)
public class WalkthroughActivityTest {

    @Test
    public void pagesThenSkipMarksTheWalkthroughDoneAndTheStartGoesOnToTheAccountPresets() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity start = StartOnHost.launch(app);
        Intent walk = shadowOf(start).getNextStartedActivityForResult().intent;

        Activity walkthrough = Robolectric.buildActivity(WalkthroughActivity.class, walk).setup().get();
        StartOnHost.settle(app, walkthrough);
        ViewPager2 pager = walkthrough.findViewById(R.id.pager);
        walkthrough.findViewById(R.id.button_next).performClick();
        StartOnHost.settle(app, walkthrough);
        // Pages count from 0, so one tap on next gives 1 once the screen has settled.
        assertEquals(1, pager.getCurrentItem());

        walkthrough.findViewById(R.id.button_skip).performClick();
        assertTrue(walkthrough.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(walkthrough).getResultCode());
        // True is the default when the key is absent, so reading false means skip wrote the flag.
        assertFalse(PreferenceUtils.getBoolean(app, "guide", "firstRunning", true));

        // Robolectric does not pass results between activities, so the start screen is given the
        // cancel by hand with the walkthrough's intent.
        shadowOf(start).receiveResult(walk, Activity.RESULT_CANCELED, null);
        StartOnHost.settle(app, start);
        // The next screen is read from the application's shadow rather than the start activity's.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals("net.daum.android.mail.login.account.setting.AccountPresetsListActivity",
                next.getComponent().getClassName());
    }
}
