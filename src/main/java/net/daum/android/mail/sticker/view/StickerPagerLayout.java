package net.daum.android.mail.sticker.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import app.folder.AppUtils;
import app.sticker2.StickerPagerAdapter;
import app.sticker3.StickerClickListener;
import app.sticker3.StickerPagerPageListener;
import net.daum.android.mail.R;
import net.daum.android.mail.command.cinnamon.model.sticker.StickerPackageItem;

/**
 * Paged sticker grid of one sticker package, with a row of page dots above it when
 * showPageNumber is set. context, stickerPackage and showPageNumber must be assigned before
 * initViews, which reads them.
 */
public class StickerPagerLayout extends LinearLayout {
    public Context context;
    public StickerPackageItem stickerPackage;
    /**
     * Set until the first scroll report at page 0 has selected page 0 (see StickerPagerPageListener).
     */
    public boolean showTitle;
    public boolean showPageNumber;
    public int pageCount = 1;
    /**
     * The last scroll state seen on an edge page, read by StickerPagerPageListener to wrap around.
     */
    public int lastIndex;
    public ViewPager viewPager;
    /**
     * One dot per page; dot i stands for page i.
     */
    public ArrayList<ImageView> indicatorViews = new ArrayList<>();
    private StickerPagerAdapter adapter;
    private StickerClickListener onItemClickListener;

    public StickerPagerLayout(Context context, int defStyleAttr) {
        super(context, null, defStyleAttr);
        this.context = context;
    }

    public final void initViews() {
        setOrientation(LinearLayout.VERTICAL);

        viewPager = new ViewPager(context);
        adapter = new StickerPagerAdapter();
        adapter.context = context;
        adapter.stickerPackage = stickerPackage;
        adapter.tablet = context.getResources().getBoolean(R.bool.is_tablet_screen);
        adapter.listener = onItemClickListener;
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
        viewPager.addOnPageChangeListener(new StickerPagerPageListener(this));

        // Read before the dots are added, which makes one dot per page.
        pageCount = adapter.getCount();
        indicatorViews.clear();
        // The page listener styles one dot per page; the dot row is shown only with page numbers.
        LinearLayout dotLayout = new LinearLayout(context);
        dotLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        dotLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        addIndicators(dotLayout);
        if (showPageNumber) {
            // The dot row is a fixed 36 dp high.
            LinearLayout pagerLayout = new LinearLayout(context);
            pagerLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, AppUtils.dpToPixels(36)));
            pagerLayout.setGravity(Gravity.CENTER);
            pagerLayout.addView(dotLayout);
            addView(pagerLayout);
        }
        addView(viewPager);
    }

    private void addIndicators(LinearLayout layout) {
        int margin = AppUtils.dpToPixels(8);
        for (int i = 0; i < pageCount; i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            ImageView dot = new ImageView(context);
            if (i == 0) {
                styleIndicator(dot, true);
            } else {
                styleIndicator(dot, false);
                params.setMargins(margin, 0, 0, 0);
            }
            layout.addView(dot, params);
            indicatorViews.add(dot);
        }
    }

    /**
     * A 5 dp circle; the selected page's dot is a darker grey than the others.
     */
    public static void styleIndicator(ImageView dot, boolean selected) {
        int size = AppUtils.dpToPixels(5);
        ShapeDrawable drawable = new ShapeDrawable(new OvalShape());
        drawable.getPaint().setStyle(Paint.Style.FILL);
        drawable.setIntrinsicHeight(size);
        drawable.setIntrinsicWidth(size);
        drawable.getPaint().setColor(selected ? 0xffadadad : 0xffe0e0e0);
        dot.setImageDrawable(drawable);
    }

    public int getCurrentPage() {
        // viewPager is assigned in initViews; before that the first page is reported.
        if (viewPager != null) {
            return viewPager.getCurrentItem();
        }
        return 0;
    }

    /**
     * Taps on the stickers of this pager go to listener, also when it is set after initViews.
     */
    public void setOnItemClickListener(StickerClickListener listener) {
        onItemClickListener = listener;
        if (adapter != null) {
            adapter.listener = listener;
        }
    }
}
