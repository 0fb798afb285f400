package net.daum.android.mail.background.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import java.time.Duration;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Background workers: the start's lazy-init work runs after its delay and schedules the periodic auto-login. */
@RunWith(RobolectricTestRunner.class)
public class LazyInitWorkerTest {

    @Test
    public void lazyInitRunsAndSchedulesAutoLogin() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        WorkManager wm = WorkManager.getInstance(app);
        // The start enqueues it with a 2 s delay: the clock goes on while WorkManager takes it up.
        for (int i = 0; i < 400 && !finished(wm.getWorkInfosForUniqueWork("onetime_lazy_init").get()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        assertEquals(WorkInfo.State.SUCCEEDED, wm.getWorkInfosForUniqueWork("onetime_lazy_init").get().get(0).getState());
        List<WorkInfo> autoLogin = wm.getWorkInfosForUniqueWork("interval_auto_login").get();
        assertFalse(autoLogin.isEmpty());
        assertEquals(WorkInfo.State.ENQUEUED, autoLogin.get(0).getState());
    }

    private static boolean finished(List<WorkInfo> infos) {
        return !infos.isEmpty() && infos.get(0).getState().isFinished();
    }
}
