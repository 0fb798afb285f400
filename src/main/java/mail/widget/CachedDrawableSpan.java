/*
 * Image span that reuses a weakly held drawable on each draw and falls back to getDrawable once
 * that reference is cleared. It then shifts the canvas so the drawable's bottom sits on the line
 * bottom, adjusted for the alignment.
 */
package mail.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import java.lang.ref.WeakReference;

public final class CachedDrawableSpan extends ImageSpan {
    public CachedDrawableSpan(Drawable d, int verticalAlignment) {
        super(d, verticalAlignment);
    }

    /**
     * Weak so the span does not keep the drawable alive; it may be cleared at any time, and draw
     * handles that.
     */
    public WeakReference cachedDrawable;

    @Override
    public final void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable bg = null;
        if (cachedDrawable != null) {
            bg = (Drawable) cachedDrawable.get();
        }
        if (bg == null) {
            bg = getDrawable();
            cachedDrawable = new WeakReference(bg);
        }

        canvas.save();
        // With line bottom 40 and drawable bottom 20 this is 20; centre alignment (2 or 4) takes
        // the line top plus half of the gap between it and this value.
        float translateY = bottom - bg.getBounds().bottom;

        // Alignment 1 lifts the drawable by the font descent, so a gap of 20 with descent 5 gives
        // 15.
        if (mVerticalAlignment == 1) {
            translateY -= paint.getFontMetricsInt().descent;
        } else if (mVerticalAlignment == 2 || mVerticalAlignment == 4) {
            translateY = top + (translateY - top) / 2;
        }

        canvas.translate(x, translateY);
        bg.draw(canvas);
        // restore undoes the translate, so later drawing on this canvas starts from the original
        // origin.
        canvas.restore();
    }

}
