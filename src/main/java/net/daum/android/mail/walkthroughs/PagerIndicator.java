/*
 * A full-width bar holding the page dots for a ViewPager2; it marks the dot of the current page.
 * Each constructor runs init, which adds bottom padding for the navigation bar and reads whether
 * the screen is a tablet.
 */
package net.daum.android.mail.walkthroughs;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager2.widget.ViewPager2;

import em.PagerAccessibilityHelper;

import app.misc.AppUiHelper;

import net.daum.android.mail.R;

public class PagerIndicator extends RelativeLayout {

    public static final int DEFAULT_POSITION = 0;

    public ViewPager2 viewPager;
    public LinearLayout indicatorContainer;
    public int currentItem;
    public boolean isTablet = false;

    public boolean hasFixedPadding = false;
    public final PagerAccessibilityHelper accessibilityHelper = new PagerAccessibilityHelper(this);

    public PagerIndicator(Context context, boolean hasFixedPadding) {
        super(context);
        this.hasFixedPadding = hasFixedPadding;

        init();
    }

    public PagerIndicator(Context context, AttributeSet attr) {
        super(context, attr);
        init();
    }

    public PagerIndicator(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        init();
    }

    public final void init() {
        int bottom = AppUiHelper.navigationBarHeight(getContext());
        // A zero or negative bar height leaves the existing padding untouched.
        if (bottom > 0) {
            setPaddingRelative(0, 0, 0, bottom);
        }
        isTablet = getResources().getBoolean(R.bool.is_tablet_screen);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Enables only the ImageButton whose child index equals position. The index counts every
     * child, including ones that are not buttons.
     */
    public final void updateSelectedIndicator(int position) {
        int childCount = indicatorContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            if (indicatorContainer.getChildAt(i) instanceof ImageButton) {
                ((ImageButton) indicatorContainer.getChildAt(i)).setEnabled(i == position);
            }
        }
    }

    public int getCurrentItem() {
        return currentItem;
    }
}
