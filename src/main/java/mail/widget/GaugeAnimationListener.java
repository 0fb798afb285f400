/*
 * Per-tick consumer for an Rx interval. It turns the tick count into elapsed milliseconds and
 * fades the gauge out over the second half of its maximum time. The gauge is redrawn until that
 * time is reached.
 */
package mail.widget;

import android.view.View;

import app.ui.Logger2;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import task.dispatch.DispatchRunnable;

public final class GaugeAnimationListener implements Consumer {
    public final long duration;
    public final GaugeState state;

    public GaugeAnimationListener(GaugeState state, long duration) {
        this.state = state;
        this.duration = duration;
    }

    @Override
    public final void accept(Object object) {
        long millis;
        Long tick = (Long) object;
        // With duration 10 and tick 30, this is 300 ms elapsed.
        millis = this.duration * tick;

        if (state.maxTime / 2 < millis) {
            long remaining = state.maxTime - millis;
            // Alpha falls linearly from 255 at half time to 0 at the end. With maxTime 1000 and
            // 750 elapsed, 250 remain and alpha is 250 * 255 / 500, truncated to 127.
            state.alpha = (int) ((double) remaining * ((float) 255 / ((float) state.maxTime / (float) 2)));
        } else {
            state.alpha = 255;
        }

        View gaugeView = state.gauge;
        // view draw condition
        if (millis < state.maxTime) {
            Logger2.verbose("GaugeView", " ANIM draw time:" + tick);
            state.values.value = millis;
            gaugeView.invalidate();
        } else {
            Logger2.verbose("GaugeView", " ANIM draw sizeover:" + tick);
            // Past the end: hide, mark stopped, and hand off after 25 ms instead of redrawing,
            // unless a newer animation has replaced this one's ticker by then.
            state.alpha = 0;
            state.animating = false;
            final Disposable own = state.ticker;
            gaugeView.postDelayed(() -> {
                if (state.ticker == own) {
                    new DispatchRunnable(13, state, tick).run();
                }
            }, 25);
        }
    }
}
