/*
 * Computes the needle drawable's scale factor from a level taken at 85 percent.
 */
package mail.widget;

import android.graphics.drawable.Drawable;

import net.daum.android.mail.legacy.widget.GaugeView;

public final class GaugeScale {
    public final float scale;
    public final Drawable drawable;
    public final GaugeView gaugeView;

    public GaugeScale(GaugeView view, float level, Drawable drawable) {
        this.gaugeView = view;
        this.drawable = drawable;
        float factor = 0.85f;
        float scaled = (level * factor);

        float width = (drawable.getIntrinsicWidth() - view.needleInset);
        // With level 100 and a drawable 110 px wide inset by 10, this is 85 / 100 = 0.85.
        this.scale = scaled / width;
    }
}
