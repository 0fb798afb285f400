/*
 * A ViewPager that, when its height is AT_MOST, sizes itself to the measured height of its first
 * child. The child is measured at the pager's exact width, limited to the height the first pass
 * allowed, and the pager is then measured again with that height fixed.
 */
package net.daum.android.mail.read.reminder.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class HeightWrappingViewPager extends ViewPager {
    public HeightWrappingViewPager(Context context) {
        super(context);
    }

    public HeightWrappingViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSring) {
        super.onMeasure(widthMeasureSpec, heightMeasureSring);

        // With EXACTLY or UNSPECIFIED only the first measure pass runs.
        int mode = MeasureSpec.getMode(heightMeasureSring);
        // Re-measure with the first child's height so the pager wraps its content.
        if (mode == MeasureSpec.AT_MOST) {
            int height = getMeasuredHeight();
            int width = getMeasuredWidth();
            int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.AT_MOST);
            // Only index 0 is used, which is the first child in view order and not necessarily the
            // page being shown. With no children the pager keeps its first-pass height.
            if (getChildCount() > 0) {
                View child = getChildAt(0);
                child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
                height = child.getMeasuredHeight();
            }
            // For example, if the parent allows 800px and the child needs 300px, the pager ends up
            // 300px tall.
            super.onMeasure(childWidthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }
}
