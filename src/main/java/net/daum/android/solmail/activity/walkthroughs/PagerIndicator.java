/*
 * Draws one dot button per pager page and keeps only the dot for the current page enabled. It
 * registers itself as the pager's page-change listener and passes each event on to an optional
 * outer listener. On page selection it also moves the walkthrough start button, found in the root
 * view: it raises the button on the last page and moves it again when the user leaves that page.
 * setViewPager must run before any page event arrives, because the listener methods use the pager
 * and the dot row that call builds.
 */
package net.daum.android.solmail.activity.walkthroughs;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import net.daum.android.solmail.R;
import net.daum.android.solmail.util.AnimUtils;
import net.daum.android.solmail.util.UIUtils;
import net.daum.android.solmail.widget.pagerTransform.ColorTransformer;

public class PagerIndicator extends RelativeLayout implements OnPageChangeListener {
    private boolean isTableView = false;
    private boolean isLongView = false;
    private ViewGroup indicatorRow;
    private ViewPager pager;
    private OnPageChangeListener pageListener;
    private int currentPosition;
    /**
     * Records that the start button was moved for the last page. The move back then runs only
     * once, when the user leaves the last page.
     */
    boolean isStartButtonRaised = false;

    public PagerIndicator(Context context) {
        super(context);
        init();
    }

    public PagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PagerIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        isTableView = getResources().getBoolean(R.bool.is_table_view);
        isLongView = getResources().getBoolean(R.bool.is_long_view);
        setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setViewPager(ViewPager pager, boolean isUpdated, OnPageChangeListener pageListener) {
        this.pager = pager;
        this.pageListener = pageListener;
        // This replaces any listener already set on the pager. The caller's listener gets events
        // only through this view's forwarding methods.
        this.pager.setOnPageChangeListener(this);
        this.pager.setPageTransformer(false, new ColorTransformer(isUpdated));
        // Clears an earlier dot row, so a second call rebuilds the dots from the adapter's current
        // count.
        this.removeAllViews();
        // The pager must already have an adapter, or this call fails.
        int count = this.pager.getAdapter().getCount();
        LinearLayout layout = new LinearLayout(getContext());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        // In table view the row sits at the top with 66.5dp top padding. Otherwise it sits at the
        // bottom with the walkthrough_indicator_bottom_padding dimension below it.
        if (isTableView) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            layout.setPadding(0, UIUtils.convertDipToPx(getContext(), 66.5f), 0, 0);
        } else {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            layout.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.walkthrough_indicator_bottom_padding));
        }
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setLayoutParams(layoutParams);
        for (int i = 0; i < count; i++) {
            ImageButton button = new ImageButton(getContext());
            button.setImageResource(R.drawable.selector_indicator);
            button.setLayoutParams(new LinearLayout.LayoutParams(UIUtils.convertDipToPx(getContext(), 13.5f), LinearLayout.LayoutParams.WRAP_CONTENT));
            button.setBackgroundColor(Color.TRANSPARENT);
            // Zero minimums leave the size to the 13.5dp width and wrap-content height set above.
            button.setMinimumWidth(0);
            button.setMinimumHeight(0);
            button.setTag(Integer.valueOf(i));
            layout.addView(button);
        }
        this.indicatorRow = layout;
        this.addView(indicatorRow);
        // Marks the pager's current page at once, without waiting for a selection event.
        // currentPosition is not set here; it changes only in onPageSelected.
        this.selectIndicator(pager.getCurrentItem());

    }

    /**
     * Enables the dot whose index equals position and disables the rest, so the enabled state
     * marks the current page. A position outside the range disables every dot.
     */
    private void selectIndicator(int position) {
        for (int i = 0, count = indicatorRow.getChildCount(); i < count; i++) {
            if (indicatorRow.getChildAt(i) instanceof ImageButton) {
                ((ImageButton) indicatorRow.getChildAt(i)).setEnabled(i == position);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // The outer listener may be null; the walkthrough activity passes null.
        if (pageListener != null) {
            pageListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (pageListener != null) {
            pageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        if (pageListener != null) {
            pageListener.onPageSelected(position);
        }
        selectIndicator(position);
        currentPosition = position;

        // The last page is count - 1. With six pages, selecting position 5 raises the button by
        // the negative of its bottom margin. The cast assumes the start button's parent gives it
        // RelativeLayout params.
        if (pager.getAdapter().getCount() - 1 == position) {
            isStartButtonRaised = true;
            LayoutParams tempParams = (LayoutParams) getRootView().findViewById(R.id.walkthroughs_start_btn).getLayoutParams();
            AnimUtils.moveVertically(getRootView().findViewById(R.id.walkthroughs_start_btn), tempParams.bottomMargin*-1);
        } else {
            // The button moves again only if it was raised, calling moveVertically with -52dp
            // converted to pixels.
            if (isStartButtonRaised) {
                isStartButtonRaised = false;
                AnimUtils.moveVertically(getRootView().findViewById(R.id.walkthroughs_start_btn), UIUtils.convertDipToPxf(getContext(), -52.0f));
            }
        }
    }

    /**
     * Returns the last position passed to onPageSelected, or 0 if no page has been selected yet.
     */
    public int getCurrentItem() {
        return this.currentPosition;
    }
}
