package net.daum.android.solmail.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import net.daum.android.solmail.util.UIUtils;

public class MessageLinearLayout extends LinearLayout {
    
    private Paint colorBarPaint = new Paint();
    private int colorBarColor;
    private int colorBarWidth;

    public MessageLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    public MessageLinearLayout(Context context) {
        super(context);
        init();
    }
    
    private void init() {
        colorBarWidth = UIUtils.convertDipToPx(getContext(), 5f);
        // A layout skips onDraw unless told otherwise, and the bar is painted in onDraw.
        setWillNotDraw(false);
    }
    
    /**
     * Right padding equal to the bar width keeps children out of the strip that onDraw paints.
     */
    public void enableColorBar(int color) {
        colorBarColor = color;
        setPadding(0, 0, colorBarWidth, 0);
    }
    
    public void disableColorBar() {
        colorBarColor = 0;
        setPadding(0, 0, 0, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Color 0 means no bar, so enableColorBar(0) draws nothing but still keeps the right
        // padding.
        if (colorBarColor != 0) {
            colorBarPaint.setColor(colorBarColor);
            // Full-height strip of colorBarWidth pixels at the right edge, drawn before the
            // children, which the right padding keeps off it.
            canvas.drawRect(getWidth() - colorBarWidth, 0, getWidth(),
                getHeight(), colorBarPaint);
        }
    }
}
