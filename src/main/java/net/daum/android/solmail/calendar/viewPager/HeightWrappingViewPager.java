/*
 * Lets a ViewPager wrap its height: when the parent allows at most some height, it measures its
 * first child at the pager's width and then remeasures itself at exactly that child's height.
 */
package net.daum.android.solmail.calendar.viewPager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class HeightWrappingViewPager extends ViewPager {
	public HeightWrappingViewPager(final Context context) {
		super(context);
	}

	public HeightWrappingViewPager(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		boolean wrapHeight = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST;
		if (wrapHeight) {
			int width = getMeasuredWidth();
			int height = getMeasuredHeight();

			int newWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);

			if (getChildCount() > 0) {
				View child = getChildAt(0);
				// The first measure pass supplies the width and the height cap; the child is
				// measured under that cap with the width fixed.
				child.measure(newWidthSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
				height = child.getMeasuredHeight();
			}
			int newHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
			super.onMeasure(newWidthSpec, newHeightSpec);
		}
	}
}
