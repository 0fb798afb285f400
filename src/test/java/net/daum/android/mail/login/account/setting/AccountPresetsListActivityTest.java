/*
 * Builds the presets list screen under Robolectric and checks that its adapter holds nine entries
 * with no "kakao" or "daum_as_token" preset. It then taps the "naver" row and checks that the next
 * started intent opens the auto setting screen with that preset as its "preset" extra.
 */
package net.daum.android.mail.login.account.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import net.daum.android.mail.command.cinnamon.model.AccountPreset;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The preset list comes from R.raw.account_preset and a tap on a mail preset opens the auto setting. */
@RunWith(RobolectricTestRunner.class)
public class AccountPresetsListActivityTest {

    @Test
    public void showsPresetsAndOpensAutoSetting() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AccountPresetsListActivity.class);
        AccountPresetsListActivity activity = Robolectric.buildActivity(AccountPresetsListActivity.class, intent).setup().get();

        ListView list = activity.getBinding().listView;
        // the raw file's eleven presets without "kakao" and "daum_as_token"; not the one-preset fallback
        assertEquals(9, list.getAdapter().getCount());
        // The exclusion is checked on the activity's own preset list as well as the adapter count.
        for (AccountPreset preset : activity.getPresets()) {
            assertFalse(preset.getId().equals("kakao") || preset.getId().equals("daum_as_token"));
        }
        // This is a linear search; without a "naver" preset, get() throws
        // IndexOutOfBoundsException and the test fails there.
        int naver = 0;
        while (!activity.getPresets().get(naver).getId().equals("naver")) naver++;
        // The index into getPresets is used as the list position, so this relies on the adapter
        // keeping the same order.
        shadowOf(list).performItemClick(naver);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AccountAutoSettingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("naver", ((AccountPreset) next.getSerializableExtra("preset")).getId());
    }
}
