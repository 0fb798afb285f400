/*
 * Runs a pending action on the next frame draw of an activity's decor view and then detaches. A()
 * registers the draw listener once, execute() stores the action and forces a redraw, and onDraw()
 * runs the action. The listener is removed through run() once fully drawn has been reported, or
 * after a 10 second deadline passes with nothing pending.
 */
package androidx.activity;

import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewTreeObserver;

public final class k_2 implements j_2, ViewTreeObserver.OnDrawListener, Runnable {

    public final ComponentActivity e;
    public final long b;
    public Runnable c;
    public boolean d;

    public k_2(ComponentActivity activity) {
        this.e = activity;
        this.b = SystemClock.uptimeMillis() + 10000L;
        this.d = false;
    }

    @Override
    public final void A(View view) {
        if (!d) {
            d = true;
            view.getViewTreeObserver().addOnDrawListener(this);
        }

    }

    @Override
    public final void execute(Runnable action) {
        this.c = action;
        View decorView = e.getWindow().getDecorView();
        if (d) {
            // invalidate must be called on the main thread, so other threads use postInvalidate.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                decorView.invalidate();
            } else {
                decorView.postInvalidate();
            }
        } else {
            decorView.postOnAnimation(new b_2(this, 1));
        }

    }

    @Override
    public final void onDraw() {
        Runnable pendingRunnable = this.c;
        if (pendingRunnable != null) {
            pendingRunnable.run();
            this.c = null;
            FullyDrawnReporter reporter = this.e.mFullyDrawnReporter;
            boolean isFullyDrawnReported;

            synchronized (reporter.b) {
                isFullyDrawnReported = reporter.c;
            }

            if (isFullyDrawnReported) {
                this.d = false;
                // Removal is posted rather than done here because a draw listener cannot be
                // removed while onDraw is being dispatched.
                this.e.getWindow().getDecorView().post(this);
            }
        } else if (SystemClock.uptimeMillis() > this.b) {
            this.d = false;
            this.e.getWindow().getDecorView().post(this);
        }

    }

    @Override
    public final void run() {
        e.getWindow().getDecorView().getViewTreeObserver().removeOnDrawListener(this);
    }
}
