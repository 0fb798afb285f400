/*
 * RelativeLayout counterpart of LimitedSizeLinearLayout, with the same measure rules. Space beyond
 * max_width or max_height becomes equal padding on both sides, a width below min_width gets the
 * default min margin on both sides, and a bound of 0 is off. Every constructor reads the
 * LimitedSizeLayout attributes and snapshots the declared padding. onMeasure rebuilds the live
 * padding from that snapshot on each pass before letting RelativeLayout measure its children.
 */
package net.daum.mf.login.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import net.daum.mf.login.R;

/**
 * Horizontal 에서 최대사이즈 지원 RelativeLayout
 */
public class LimitedSizeRelativelayout extends RelativeLayout {

	private final int minWidth;
	private final int maxWidth;
	private final int minHeight;
	private final int maxHeight;

	/**
	 * Base padding captured at construction; setPadding in onMeasure changes the live values, so
	 * each pass starts again from these.
	 */
	private final int paddingTop;
	private final int paddingLeft;
	private final int paddingRight;
	private final int paddingBottom;

	public LimitedSizeRelativelayout(Context context) {
		this(context, null);
	}

	public LimitedSizeRelativelayout(Context context, AttributeSet attrs) {
		// Chains to the three-argument constructor with defStyleAttr 0, so the one- and
		// two-argument forms share its attribute reading.
		this(context, attrs, 0);
	}

	public LimitedSizeRelativelayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.LimitedSizeLayout);
		minWidth = typedArray.getDimensionPixelSize(R.styleable.LimitedSizeLayout_min_width, 0);
		maxWidth = typedArray.getDimensionPixelSize(R.styleable.LimitedSizeLayout_max_width, 0);
		minHeight = typedArray.getDimensionPixelSize(R.styleable.LimitedSizeLayout_min_height, 0);
		maxHeight = typedArray.getDimensionPixelSize(R.styleable.LimitedSizeLayout_max_height, 0);

		paddingTop = getPaddingTop();
		paddingLeft = getPaddingLeft();
		paddingRight = getPaddingRight();
		paddingBottom = getPaddingBottom();

		// Recycled only after every attribute has been read from it.
		typedArray.recycle();
	}
	
    /**
     * Callable only on Lollipop and newer, where the four-argument RelativeLayout constructor
     * exists. It repeats the three-argument body because it must call super directly and so cannot
     * chain to another constructor that assigns the final fields.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LimitedSizeRelativelayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.LimitedSizeLayout);
        minWidth = typedArray.getDimensionPixelSize(R.styleable.LimitedSizeLayout_min_width, 0);
        maxWidth = typedArray.getDimensionPixelSize(R.styleable.LimitedSizeLayout_max_width, 0);
        minHeight = typedArray.getDimensionPixelSize(R.styleable.LimitedSizeLayout_min_height, 0);
        maxHeight = typedArray.getDimensionPixelSize(R.styleable.LimitedSizeLayout_max_height, 0);

        paddingTop = getPaddingTop();
        paddingLeft = getPaddingLeft();
        paddingRight = getPaddingRight();
        paddingBottom = getPaddingBottom();

        typedArray.recycle();
    }

	private int currentPaddingLeft;

	private int currentPaddingRight;

	private int currentPaddingTop;

	private int currentPaddingBottom;

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Example: an exact width of 720 with no declared padding and a maxWidth of 600 gives a
		// delta of 60, so the children get 600 centered between 60-pixel sides.
		final int usedWidth = MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight;
		if (maxWidth > 0 && maxWidth < usedWidth) {
			int paddingDelta = (usedWidth - maxWidth) / 2;
			currentPaddingLeft = paddingLeft + paddingDelta;
			currentPaddingRight = paddingRight + paddingDelta;
		} else if (minWidth > 0 && minWidth > usedWidth) {
			currentPaddingRight = currentPaddingLeft = (int) getResources().getDimension(R.dimen.limited_layout_default_min_margin);
		} else {
			currentPaddingLeft = paddingLeft;
			currentPaddingRight = paddingRight;
		}

		final int usedHeight = MeasureSpec.getSize(heightMeasureSpec);
		// Height uses the full spec size: for example, height 900 with maxHeight 500 and no
		// padding puts 200 above and 200 below.
		if (maxHeight > 0 && maxHeight < usedHeight) {
			int paddingDelta = (usedHeight - maxHeight) / 2;
			currentPaddingTop = paddingTop + paddingDelta;
			currentPaddingBottom = paddingBottom + paddingDelta;
		} else {
			currentPaddingTop = paddingTop;
			currentPaddingBottom = paddingBottom;
		}

		// Applied before super.onMeasure so that RelativeLayout lays out its children inside the
		// adjusted padding.
		setPadding(currentPaddingLeft, currentPaddingTop, currentPaddingRight, currentPaddingBottom);

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
