/*
 * Splits a sticker package into pages of 12 stickers, or 24 on tablets, for a ViewPager. Each page
 * is built fresh in instantiateItem as a LinearLayout holding either a GridView backed by a
 * StickerAdapter or an empty-state view. StickerAdapter reads the item size and context from these
 * fields when it binds buttons, so they are written before its adapter is attached. stickerPackage
 * and context must be set before the pager asks for pages.
 */
package app.sticker2;

import android.content.res.Configuration;
import app.folder.AppUtils;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.sticker.StickerConfig;
import app.sticker.StickerManager;
import app.sticker3.StickerClickListener;

import java.util.ArrayList;
import java.util.List;

import net.daum.android.mail.R;
import net.daum.android.mail.command.cinnamon.model.sticker.StickerItem;
import net.daum.android.mail.command.cinnamon.model.sticker.StickerPackageItem;

public final class StickerPagerAdapter extends androidx.viewpager.widget.PagerAdapter {

    /**
     * Dereferenced without a null check in getCount and instantiateItem.
     */
    public StickerPackageItem stickerPackage;
    public boolean tablet;
    public StickerClickListener listener;
    /**
     * Holds the last empty-state view built, shared across all pages.
     */
    public View emptyView;
    public GridView gridView;
    public int spacing;
    public int itemWidth;
    public int itemHeight;
    public Context context;

    @Override
    public void destroyItem(ViewGroup container, int position, Object view) {
        // Removes the LinearLayout that instantiateItem returned for this page.
        container.removeView((LinearLayout) view);
    }

    @Override
    public int getCount() {
        int stickercount = this.stickerPackage.getStickerList().size();
        // An empty package still yields one page so the empty-state view has somewhere to appear.
        if (stickercount == 0) {
            return 1;
        } else {
            int count;
            if (this.tablet) {
                // Ceiling division: 30 stickers on a phone give 30 / 12 = 2 with remainder 6, so 3
                // pages; 24 stickers on a phone give exactly 2.
                count = stickercount / 24;
                if (stickercount % 24 == 0) {
                    return count;
                } else {
                    return count + 1;
                }
            }

            count = stickercount / 12;
            if (stickercount % 12 == 0) {
                return count;
            } else {
                return count + 1;
            }
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        StickerPackageItem packageItem = this.stickerPackage;
        List stickerList = packageItem.getStickerList();
        ArrayList usedStickerList = new ArrayList();
        if (stickerList.size() != 0) {
            int prevStickerListSize = stickerList.size();
            // The slice runs from position * pageSize up to but not including position * pageSize
            // + pageSize, clipped to the list size. On a phone, page 2 of 30 stickers runs from 24
            // toward 36 and stops at 30, giving 6 stickers.
            int lastIndex = (this.tablet ? 24 : 12) * position + (this.tablet ? 24 : 12);
            int startIndex = position * (this.tablet ? 24 : 12);
            int i = startIndex;

            for (int end = lastIndex; i < end && i < prevStickerListSize; ++i) {
                usedStickerList.add((StickerItem) stickerList.get(i));
            }
        }

        LinearLayout contentView = new LinearLayout(context);
        contentView.setLayoutParams(new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT));
        if (usedStickerList.size() == 0) {
            int noHistoryLayout = ((StickerConfig) StickerManager.getInstance().target).noHistoryLayout;
            // A positive layout id from the sticker config supplies the empty view; otherwise a
            // centered text message is built in code.
            if (noHistoryLayout > 0) {
                emptyView = View.inflate(this.context, noHistoryLayout, null);
                emptyView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            } else {
                LinearLayout emptyLayout = new LinearLayout(context);
                emptyLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

                TextView emptyMessage = new TextView(context);
                emptyMessage.setGravity(Gravity.CENTER);
                emptyMessage.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                emptyMessage.setText("최근 사용기록이 없습니다.");
                emptyLayout.addView(emptyMessage);

                emptyView = emptyLayout;
            }
            contentView.addView(emptyView);
        } else {
            // A previously built empty view is hidden when this page has stickers.
            if (emptyView != null) {
                contentView.removeView(emptyView);
                emptyView.setVisibility(View.GONE);
            }

            gridView = new GridView(context);
            gridView.setGravity(Gravity.CENTER);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            gridView.setLayoutParams(layoutParams);
            gridView.setId(R.id.sticker_item_gridview);
            // Phones use 60dp items, 13dp vertical spacing and 4 columns; tablets use 35dp items,
            // 18dp spacing and 6 columns.
            spacing = AppUtils.dpToPixels(13);
            itemWidth = AppUtils.dpToPixels(60);
            itemHeight = AppUtils.dpToPixels(60);

            int columns;
            if (tablet) {
                spacing = AppUtils.dpToPixels(18);
                itemWidth = AppUtils.dpToPixels(35);
                itemHeight = AppUtils.dpToPixels(35);
                columns = 6;
            } else {
                columns = 4;
            }

            // One extra column in landscape
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                ++columns;
            }

            gridView.setNumColumns(columns);
            gridView.setVerticalSpacing(spacing);
            // Created after itemWidth and itemHeight are set, because its getView reads them from
            // this adapter.
            StickerAdapter stickerAdapter = new StickerAdapter(this, usedStickerList);
            gridView.setAdapter(stickerAdapter);
            contentView.addView(gridView);
        }

        // The same object is added and returned, which is what isViewFromObject relies on.
        container.addView(contentView, 0);
        return contentView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
