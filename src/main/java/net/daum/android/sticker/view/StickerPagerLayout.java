/*
 * Shows a package's stickers as swipeable pages in a ViewPager, with a row of page-indicator dots
 * above it. initViews builds the StickerItemAdapter from the package passed to the constructor,
 * reads its page count and creates one dot per page. Page changes, whether from a swipe or from
 * goToStickerPage, restyle the dots so only the current page's dot is dark. A drag on the first or
 * last page that ends without moving jumps to the opposite end, so paging wraps around. Sticker
 * taps from the adapter pass through to the listener set with setOnItemClickListener.
 */
package net.daum.android.sticker.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import net.daum.android.sticker.adapter.StickerItemAdapter;
import net.daum.android.sticker.model.PackageItem;
import net.daum.android.mail.command.cinnamon.model.sticker.StickerItem;
import net.daum.android.sticker.utils.ResourceUtils;

public class StickerPagerLayout extends LinearLayout implements
                                                     NewStickerTabLayout.OnStickerItemClickListener {
    public static final String TAG = StickerPagerLayout.class.getSimpleName();

    private ViewPager viewPager;
    private Context context;

    private PackageItem mPackageItem;
    private StickerItemAdapter adapter;
    private List<ImageView> dots;
    private NewStickerTabLayout.OnStickerItemClickListener onStickerItemClickListener;

    /**
     * Read from the adapter in initViews. addDots and updateDots both loop over exactly this many
     * dots, so it must match the size of dots.
     */
    private int pageCount = 1;
    private boolean isFirst = true;
    private boolean isSmall = true;
    /**
     * previousState and currentState hold the pager's last two scroll states, and they are updated
     * only while the first or last page is showing.
     */
    private int previousState;
    private int currentState;

    public StickerPagerLayout(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public StickerPagerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public StickerPagerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews();
    }

    /**
     * mPackageItem and isSmall must be set before initViews, which hands both to the adapter; the
     * other constructors leave the package null and isSmall true.
     */
    public StickerPagerLayout(Context context, PackageItem packageItem, boolean isSmallSticker) {
        super(context);
        this.context = context;
        mPackageItem = packageItem;
        isSmall = isSmallSticker;
        initViews();
    }

    private void initViews() {
        setOrientation(LinearLayout.VERTICAL);

        viewPager = new ViewPager(context);

        adapter = new StickerItemAdapter(context, mPackageItem, isSmall);
        adapter.setOnStickerItemClickListener(this);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Runs the page-0 selection once, on the first scroll callback at page 0; after
                // that isFirst stays false.
                if (isFirst && position == 0) {
                    onPageSelected(0);

                    isFirst = false;
                }
            }

            @Override
            public void onPageSelected(int position) {
                viewPager.setCurrentItem(position);
                updateDots(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                int currentPage = viewPager.getCurrentItem();
                // Middle pages never wrap, so their state changes are not recorded.
                if (currentPage != pageCount - 1 && currentPage != 0) {
                    return;
                }

                previousState = currentState;
                currentState = state;

                // Only a drag that goes straight to idle counts as a swipe past the end. For
                // example, with 3 pages, a drag on page 2 that cannot move the pager reports
                // DRAGGING and then IDLE, and the pager jumps to page 0. A drag that moves the
                // pager passes through SETTLING before IDLE and is ignored.
                if (previousState != ViewPager.SCROLL_STATE_DRAGGING
                    || currentState != ViewPager.SCROLL_STATE_IDLE) {
                    return;
                }

                // Jumps without animation. With a single page both ends are page 0, so the pager
                // stays where it is.
                viewPager.setCurrentItem(currentPage == 0 ? pageCount - 1 : 0, false);
            }
        });

        // Must be set before addDots below, which creates one dot per page.
        pageCount = adapter.getPageCount();
        LinearLayout pagerLayout = new LinearLayout(context);
        int dp25 = (int) ResourceUtils.convertDpToPixel(36, context);
        LinearLayout.LayoutParams layoutParams =
            new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dp25);
        pagerLayout.setLayoutParams(layoutParams);
        pagerLayout.setGravity(Gravity.CENTER);

        LinearLayout dotLayout = new LinearLayout(context);
        dotLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT));
        dotLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        addDots(dotLayout);
        pagerLayout.addView(dotLayout);
        // The dot row is added before the pager, so in this vertical layout the dots sit above the
        // pages.
        addView(pagerLayout);
        addView(viewPager);
    }

    public int getCurrentPage() {
        if (viewPager != null)
            return viewPager.getCurrentItem();
        return 1;
    }

    /**
     * The dots are updated here as well. A pageNum outside 0 to pageCount - 1 matches no dot and
     * leaves every dot light.
     */
    public void goToStickerPage(int pageNum) {
        viewPager.setCurrentItem(pageNum);
        updateDots(pageNum);
    }

    private void addDots(LinearLayout layout) {
        int dp = (int) ResourceUtils.convertDpToPixel(8, context);
        dots = new ArrayList<>();

        for (int i = 0; i < pageCount; i++) {
            LinearLayout.LayoutParams prm =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            ImageView dot = new ImageView(context);
            // Only the first dot starts selected. Every later dot gets a converted left margin of
            // 8, so spacing appears only between dots.
            if (i == 0) {
                styleDot(dot, true);
            } else {
                styleDot(dot, false);
                prm.setMargins(dp, 0, 0, 0);
            }

            layout.addView(dot, prm);
            dots.add(dot);
        }
    }

    private void updateDots(int selectedIndex) {
        for (int i = 0; i < pageCount; i++) {
            ImageView dot = dots.get(i);

            if (i == selectedIndex) {
                styleDot(dot, true);
            } else {
                styleDot(dot, false);
            }
        }
    }

    /**
     * Builds a new oval drawable on each call, with width and height both 5 converted. A selected
     * dot is a darker gray than the others.
     */
    private void styleDot(ImageView dotImg, boolean isSelected) {
        int r = (int) ResourceUtils.convertDpToPixel(5, context);
        ShapeDrawable dotDrawable = new ShapeDrawable(new OvalShape());
        dotDrawable.getPaint().setStyle(Paint.Style.FILL);
        dotDrawable.setIntrinsicHeight(r);
        dotDrawable.setIntrinsicWidth(r);

        if (isSelected) {
            dotDrawable.getPaint().setColor(0xffadadad);
        } else {
            dotDrawable.getPaint().setColor(0xffe0e0e0);
        }

        dotImg.setImageDrawable(dotDrawable);
    }

    /**
     * Forwards taps from the adapter; if no listener is set, the tap is dropped.
     */
    @Override
    public void onStickerItemClick(StickerItem item) {
        if (onStickerItemClickListener != null) {
            onStickerItemClickListener.onStickerItemClick(item);
        }
    }

    public void setOnItemClickListener(NewStickerTabLayout.OnStickerItemClickListener onStickerItemClickListener) {
        this.onStickerItemClickListener = onStickerItemClickListener;
    }

}
