package app.reminder;

import android.os.Handler;
import android.view.View;

import app.mail.ui2.ActionRunnable;

/**
 * Repeats the action of a held time button until the touch ends.
 */
public final class TickThread extends Thread {
    public final ReminderTimeDialog dialog;
    public final Handler handler;
    public boolean stopped = false;
    // The first repeat waits longer; later repeats come faster.
    public int intervalMs = 1000;
    public final View anchorView;

    public TickThread(ReminderTimeDialog dialog, View anchorView, Handler handler) {
        this.dialog = dialog;
        this.anchorView = anchorView;
        this.handler = handler;
    }

    @Override
    public final void run() {
        while (true) {
            ReminderTimeDialog dialog = this.dialog;
            // Checked before each sleep, so clearing touching or setting stopped ends the loop at
            // the next pass.
            if (!dialog.touching || this.stopped) {
                return;
            }
            try {
                Thread.sleep(this.intervalMs);
                this.handler.post(new ActionRunnable(this, 20));
                this.intervalMs = 200;
            } catch (InterruptedException ignored) {
            }
        }
    }
}
