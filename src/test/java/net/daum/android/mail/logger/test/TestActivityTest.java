/*
 * Opens the test screen, which shows an account picker dialog during setup. The test finds the
 * portal account's row by id, clicks it, and checks that the title names the account. It then taps
 * the app info button, idles the main looper, and looks for the app info header and the
 * last-modified line in the result layer. Finally the clock jumps 11 minutes, and the controller
 * is driven through pause, stop and destroy.
 */
package net.daum.android.mail.logger.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;
import java.time.Duration;
import net.daum.android.mail.PortalAccountRule;
import net.daum.android.mail.R;
import net.daum.android.mail.SettingRows;
import net.daum.android.mail.legacy.model.Account;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

/** Hidden test screen, opened by the side menu's item -11: pick an account, then list the app's info. */
@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {
    @Rule public final PortalAccountRule portal = new PortalAccountRule();

    @Test
    public void picksAnAccountAndShowsTheAppInfo() {
        Context app = RuntimeEnvironment.getApplication();
        ActivityController<TestActivity> controller =
                Robolectric.buildActivity(TestActivity.class, new Intent(app, TestActivity.class)).setup();
        TestActivity screen = controller.get();
        // The picker is the latest dialog, the one shown during setup.
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView accounts = picker.findViewById(R.id.mail_dialog_list);
        // Rows are matched by id among Account items only; other item types are skipped.
        int row = -1;
        for (int i = 0; i < accounts.getAdapter().getCount(); i++) {
            Object item = accounts.getAdapter().getItem(i);
            if (item instanceof Account && ((Account) item).getId() == portal.account.getId()) row = i;
        }
        // performItemClick takes the row's view, position and id, and the position is passed as
        // the id too.
        accounts.performItemClick(accounts.getAdapter().getView(row, null, accounts), row, row);
        assertEquals("test page account:" + portal.account.getDisplayName(),
                ((TextView) screen.findViewById(R.id.title)).getText().toString());

        screen.findViewById(R.id.checkAppInfo).performClick();
        // Idling runs the work the click posted before the texts are read.
        shadowOf(Looper.getMainLooper()).idle();
        // All texts under the result layer are joined with newlines, and the result also serves as
        // the failure message.
        String shown = String.join("\n", SettingRows.texts(screen.findViewById(R.id.result_group_layer)));
        assertTrue(shown, shown.contains("APPINFO_LAST_MODIFIED:"));
        assertTrue(shown, shown.contains("=============appinfo============"));

        // left open past the wake lock's 10 minutes, then closed: the lapsed lock is not released again
        ShadowSystemClock.advanceBy(Duration.ofMinutes(11));
        // There is no assertion here: the test passes if the teardown raises nothing after the
        // clock jump.
        controller.pause().stop().destroy();
    }
}
