/*
 * Mutable animation state for one gauge view, shared between the tick consumer and its delayed
 * hand-off.
 */
package mail.widget;

import net.daum.android.mail.legacy.widget.GaugeView;

import io.reactivex.disposables.Disposable;

public final class GaugeState {
    public final GaugeView gauge;
    /**
     * Compared by identity in the delayed hand-off to detect that a newer animation has replaced
     * it.
     */
    public Disposable ticker;
    public int alpha;
    public boolean animating;
    public final GaugeValues values;
    public long maxTime;


    public GaugeState(GaugeView gaugeView, GaugeValues values) {
        this.gauge = gaugeView;
        this.alpha = 0;
        this.values = values;
    }
}
