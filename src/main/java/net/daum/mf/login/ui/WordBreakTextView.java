/*
 * Breaks a TextView's text by character width, inserting newlines wherever the paint says a line
 * is full. setText keeps the source text and marks it for rewrapping, onMeasure records the width
 * when the layout width and measure mode match, and onDraw builds the wrapped string once after
 * each text or width change before drawing.
 */
package net.daum.mf.login.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * TextView with Word-Break.
 */
public class WordBreakTextView extends TextView {
    /**
     * Source text as last passed to setText; wrapping always starts from this string.
     */
    private String text;
    private boolean needsRewrap = true;
    private int wrapWidth = 0;

    public WordBreakTextView(Context context) {
        super(context);
    }

    public WordBreakTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Wraps after a width or text change, and the wrapped string is reused until the next one.
        if (needsRewrap) {
            String source = text;
            float spaceLength = wrapWidth;

            int beginPosition = 0;
            Paint pt = getPaint();
            // breakText returns how many characters fit in wrapWidth; with 12 px characters and a
            // width of 100, 8 fit, so a 20-character text becomes chunks of 8, 8 and 4, each
            // followed by a newline.
            int offset = pt.breakText(source, true, spaceLength, null);
            String wrapped = source.substring(0, offset) + "\n";
            beginPosition += offset;

            while (beginPosition < source.length()) {
                String restText = source.substring(beginPosition,
                        source.length());
                offset = pt.breakText(restText, true, spaceLength, null);
                // nothing fits into the width: keep the rest as it is
                if (offset == 0) {
                    wrapped = wrapped + restText;
                    break;
                }
                wrapped = wrapped + source.substring(beginPosition, beginPosition + offset) + "\n";
                beginPosition += offset;
            }

            setText(wrapped.toCharArray(), 0, wrapped.length());

            // Cleared after setText so the flag ends false whatever setText sets, and the next
            // draw reuses the wrapped text.
            needsRewrap = false;
        }

        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        ViewGroup.LayoutParams lap = getLayoutParams();
        // Only wrap_content measured AT_MOST or match_parent measured EXACTLY update the width;
        // other combinations keep the previous wrapWidth.
        if (lap.width == ViewGroup.LayoutParams.WRAP_CONTENT
                && MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST) {
            updateWrapWidth(widthMeasureSpec);
        } else if (lap.width == ViewGroup.LayoutParams.MATCH_PARENT
                && MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
            updateWrapWidth(widthMeasureSpec);
        }
    }

    private void updateWrapWidth(int widthMeasureSpec) {
        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        // Only a changed width triggers a rewrap, so repeated measure passes at the same size cost
        // nothing.
        if (wrapWidth != measuredWidth) {
            needsRewrap = true;
            wrapWidth = measuredWidth;
        }
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);

        this.text = text.toString();
        needsRewrap = true;
    }
}
