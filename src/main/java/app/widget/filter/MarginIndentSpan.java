package app.widget.filter;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.style.LeadingMarginSpan;

/**
 * Indents only the first line of each paragraph it covers by margin pixels; later lines start at
 * zero. Nothing is drawn, so the indent stays blank.
 */
public final class MarginIndentSpan implements LeadingMarginSpan.LeadingMarginSpan2 {

    public final int margin;

    public MarginIndentSpan(int margin) {
        this.margin = margin;
    }

    /**
     * Returns how many lines it take up. In this case, only first line.
     */
    @Override
    public final int getLeadingMarginLineCount() {
        return 1;
    }

    /**
     * Returns the margin for the first line and no margin for the other lines.
     */
    @Override
    public final int getLeadingMargin(boolean first) {
        return first ? margin : 0;
    }

    /**
     * No operation here.
     */
    @Override
    public final void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top,
                                        int baseline, int bottom, CharSequence text, int start, int end,
                                        boolean first, Layout l) {
    }
}
