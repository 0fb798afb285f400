/*
 * Centers its children inside a maximum width and height by turning the extra space into padding
 * on each measure pass. When the width falls below a minimum, it swaps in a fixed default margin
 * instead. The bounds come from the LimitedSizeLayout attributes, where 0, the default, turns a
 * bound off. The padding declared in XML is kept as the base that every pass starts from.
 */
package net.daum.mf.login.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import net.daum.mf.login.R;

/**
 * Horizontal 에서 최대사이즈 지원 LinearLayout
 */
public class LimitedSizeLinearLayout extends LinearLayout {

    private final int minWidth;
    private final int maxWidth;
    private final int maxHeight;

    /**
     * Snapshot of the declared padding; onMeasure overwrites the live padding, so without this
     * snapshot each pass would add the delta again.
     */
    private final int paddingTop;
    private final int paddingLeft;
    private final int paddingRight;
    private final int paddingBottom;

    private int currentPaddingLeft;

    private int currentPaddingRight;

    private int currentPaddingTop;

    private int currentPaddingBottom;

    public LimitedSizeLinearLayout(Context context) {
        this(context, null);
    }

    public LimitedSizeLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.LimitedSizeLayout);
        minWidth = typedArray.getDimensionPixelSize(R.styleable.LimitedSizeLayout_min_width, 0);
        maxWidth = typedArray.getDimensionPixelSize(R.styleable.LimitedSizeLayout_max_width, 0);
        maxHeight = typedArray.getDimensionPixelSize(R.styleable.LimitedSizeLayout_max_height, 0);

        paddingTop = getPaddingTop();
        paddingLeft = getPaddingLeft();
        paddingRight = getPaddingRight();
        paddingBottom = getPaddingBottom();

        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: width 1000 with padding 20 on each side gives usedWidth 960. With maxWidth 600
        // the delta is 180, so each side gets 200 and 600 remains for the children. An odd
        // difference loses one pixel to integer division.
        final int usedWidth = MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight;
        if (maxWidth > 0 && maxWidth < usedWidth) {
            int paddingDelta = (usedWidth - maxWidth) / 2;
            currentPaddingLeft = paddingLeft + paddingDelta;
            currentPaddingRight = paddingRight + paddingDelta;
        } else if (minWidth > 0 && minWidth > usedWidth) {
            currentPaddingLeft = currentPaddingRight = (int) getResources().getDimension(R.dimen.limited_layout_default_min_margin);
        } else {
            currentPaddingLeft = paddingLeft;
            currentPaddingRight = paddingRight;
        }

        // Unlike the width, the height is compared before padding is subtracted.
        final int usedHeight = MeasureSpec.getSize(heightMeasureSpec);
        if (maxHeight > 0 && maxHeight < usedHeight) {
            int paddingDelta = (usedHeight - maxHeight) / 2;
            currentPaddingTop = paddingTop + paddingDelta;
            currentPaddingBottom = paddingBottom + paddingDelta;
        } else {
            currentPaddingTop = paddingTop;
            currentPaddingBottom = paddingBottom;
        }

        // Padding must be set before super.onMeasure so that the children are measured against the
        // narrowed space.
        setPadding(currentPaddingLeft, currentPaddingTop, currentPaddingRight, currentPaddingBottom);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
