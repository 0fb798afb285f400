/*
 * ViewPager listener that keeps a sticker pager's page indicators in step with the selected page
 * and makes the pager wrap from one edge page to the other. It reads and writes the layout's
 * showTitle, lastIndex, viewPager, pageCount and indicatorViews, so it shares that state with the
 * layout that owns it.
 */
package app.sticker3;

import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import net.daum.android.mail.sticker.view.StickerPagerLayout;

public final class StickerPagerPageListener implements ViewPager.OnPageChangeListener {

    public final StickerPagerLayout pagerLayout;

    public StickerPagerPageListener(StickerPagerLayout stickerPagerLayout) {
        this.pagerLayout = stickerPagerLayout;
    }

    @Override
    public final void onPageScrolled(int index, float positionOffset, int positionOffsetPixels) {
        StickerPagerLayout stickerPagerLayout = this.pagerLayout;
        // While showTitle is set, the first scroll callback at index 0 styles the indicators once
        // through onPageSelected and clears the flag, so later scrolls skip this branch.
        if (stickerPagerLayout.showTitle) {
            if (index == 0) {
                onPageSelected(0);
                stickerPagerLayout.showTitle = false;
            }
        }
    }

    @Override
    public final void onPageSelected(int position) {
        StickerPagerLayout stickerPagerLayout = this.pagerLayout;
        stickerPagerLayout.viewPager.setCurrentItem(position);
        int page = 0;
        // Exactly one indicator is styled as selected: with pageCount 3 and position 1, indicators
        // 0 and 2 are styled off and indicator 1 on; indicatorViews must hold at least pageCount
        // views.
        while (page < stickerPagerLayout.pageCount) {
            ImageView imageView = stickerPagerLayout.indicatorViews.get(page);
            if (page == position) {
                StickerPagerLayout.styleIndicator(imageView, true);
            } else {
                StickerPagerLayout.styleIndicator(imageView, false);
            }
            page++;
        }
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
        StickerPagerLayout stickerPagerLayout = this.pagerLayout;
        int currentItem = stickerPagerLayout.viewPager.getCurrentItem();
        int pageCount = stickerPagerLayout.pageCount - 1;
        // lastIndex is updated only while the pager sits on the first or last page, so it holds
        // the previous scroll state seen there.
        if (currentItem == pageCount || currentItem == 0) {
            int previousState = stickerPagerLayout.lastIndex;
            stickerPagerLayout.lastIndex = state;
            // When scrolling settles on an edge page, wrap around to the opposite edge
            if (previousState == 1 && state == 0) {
                // State 1 is ViewPager's dragging state and 0 its idle state, so a drag that ends
                // idle without settling, as when pulling past an edge, triggers the jump; with 4
                // pages, item 3 jumps to 0 and item 0 to 3, without animation.
                stickerPagerLayout.viewPager.setCurrentItem(currentItem != 0 ? 0 : pageCount, false);
            }
        }
    }
}
