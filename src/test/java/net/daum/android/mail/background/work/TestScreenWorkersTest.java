/*
 * Gives the portal account an auto-login alarm time of now and opens the hidden TestActivity. It
 * picks the first account in the dialog the screen shows. A click on the alive button runs the
 * unique work "onetime_auto_login", which must succeed and move the alarm time forward. A long
 * press runs "onetime_app_alive", which must succeed and store a foreground time no earlier than
 * the start.
 */
package net.daum.android.mail.background.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import app.preference.PreferenceUtils;
import java.util.List;
import net.daum.android.mail.PortalAccountRule;
import net.daum.android.mail.R;
import net.daum.android.mail.legacy.model.Account;
import net.daum.android.mail.logger.test.TestActivity;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Background workers that the hidden test screen starts: a tap on its alive button runs the one-time
 * auto-login work (the portal account's auto-login comes due and is taken), a long press the one-time alive work,
 * which goes to the foreground as asked.
 */
@RunWith(RobolectricTestRunner.class)
public class TestScreenWorkersTest {
    @Rule public final PortalAccountRule portal = new PortalAccountRule();

    /**
     * Returns null when no work of that name exists, otherwise the first entry's state. The
     * checked exceptions from the future's get are rethrown unchecked.
     */
    private static WorkInfo.State state(WorkManager wm, String uniqueName) {
        try {
            List<WorkInfo> infos = wm.getWorkInfosForUniqueWork(uniqueName).get();
            return infos.isEmpty() ? null : infos.get(0).getState();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void autoLoginAndAliveWorkRun() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        WorkManager wm = WorkManager.getInstance(app);
        Account account = portal.account;
        long before = System.currentTimeMillis();
        // Storing the current time makes the check below prove that the worker wrote a newer alarm
        // time.
        account.getSettings().setLastAutoLoginAlarmTime(before);
        TestActivity screen = Robolectric.buildActivity(TestActivity.class, new Intent(app, TestActivity.class)).setup().get();
        // The screen opens an account picker on setup; the latest dialog is that picker.
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView accounts = picker.findViewById(R.id.mail_dialog_list);
        // Clicks the first row with position 0 and item id 0.
        accounts.performItemClick(accounts.getAdapter().getView(0, null, accounts), 0, 0);

        screen.findViewById(R.id.aliveService).performClick();
        // idleUntil advances the main looper along with the real clock until the work is finished.
        AllSyncWorkerTest.idleUntil(() -> AllSyncWorkerTest.finished(wm, "onetime_auto_login"));
        assertEquals(WorkInfo.State.SUCCEEDED, state(wm, "onetime_auto_login"));
        assertTrue(account.getSettings().getLastAutoLoginAlarmTime() > before);

        screen.findViewById(R.id.aliveService).performLongClick();
        AllSyncWorkerTest.idleUntil(() -> AllSyncWorkerTest.finished(wm, "onetime_app_alive"));
        assertEquals(WorkInfo.State.SUCCEEDED, state(wm, "onetime_app_alive"));
        // Uses >= because the time stored may equal the one read at the start.
        assertTrue(PreferenceUtils.getLong(app, "last_service_forg_time") >= before);
    }
}
