/*
 * Converts paddings from dp to pixels at construction and builds the gauge's text paint on first
 * use. Later calls return that same paint. The paint takes its size and colour from the gauge
 * view's fields, with centre alignment and anti-aliasing.
 */
package mail.widget;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;

import net.daum.android.mail.R;
import net.daum.android.mail.legacy.widget.GaugeView;

import androidx.core.content.res.ResourcesCompat;
import app.ui.DisplayUtils;

public final class GaugeTextRenderer {
    public TextPaint textPaint;
    public final GaugeView gaugeView;
    public final GaugeScale scale;
    public final Drawable drawable;
    public float baseTextSize;
    public float labelWidth;
    public final int paddingSmall;
    public final int paddingLarge;
    public final int paddingTiny;

    public GaugeTextRenderer(GaugeView gaugeView, GaugeScale scale, Drawable drawable) {
        this.gaugeView = gaugeView;
        this.scale = scale;
        this.drawable = drawable;
        // Each dp value is converted with the view's context and then truncated to whole pixels,
        // so 4.5 px becomes 4.
        this.paddingSmall = (int) DisplayUtils.dpToPxFloat(gaugeView.getContext(), 4.0f);
        this.paddingLarge = (int) DisplayUtils.dpToPxFloat(gaugeView.getContext(), 8.0f);
        this.paddingTiny = (int) DisplayUtils.dpToPxFloat(gaugeView.getContext(), 3.0f);
    }

    public final TextPaint getTextPaint() {
        GaugeView gaugeView = this.gaugeView;
        if (this.textPaint == null) {
            this.textPaint = new TextPaint();
            // A failure to load the font is only printed; the paint keeps its default typeface and
            // the remaining settings still apply.
            try {
                Typeface typeface = ResourcesCompat.getFont(gaugeView.getContext(), R.font.nanum_light);
                this.textPaint.setTypeface(typeface);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Text size reuses the view's indicatorOffset value, and colour its backgroundColor.
            this.textPaint.setTextSize(gaugeView.indicatorOffset);
            this.textPaint.setColor(gaugeView.backgroundColor);
            this.textPaint.setAntiAlias(true);
            this.textPaint.setTextAlign(Paint.Align.CENTER);
        }
        return this.textPaint;
    }
}
