/*
 * Shows the stickers of one PackageItem as a grid of image buttons, with an empty-state view
 * stacked over the grid in the same RelativeLayout. initViews builds the GridView, its inner
 * ImageAdapter and the empty view once, and isSmall decides the column count and cell size.
 * setItem later stores the package and tells the adapter to redraw, and the adapter reads
 * mPackageItem directly, so the grid follows the last package given. A tapped cell is saved
 * through RecentDAO and then passed to the OnItemClickListener, if one is set.
 */
package net.daum.android.sticker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;

import java.util.List;

import net.daum.android.solmail.widget.MailLayoutInflater;
import net.daum.android.sticker.Sticker;
import net.daum.android.sticker.StickerImageLoader;
import net.daum.android.sticker.db.RecentDAO;
import net.daum.android.sticker.model.PackageItem;
import net.daum.android.mail.command.cinnamon.model.sticker.StickerItem;
import net.daum.android.sticker.utils.ResourceUtils;

public class StickerLayout extends RelativeLayout {

    public static final String TAG = StickerLayout.class.getSimpleName();
    private ImageAdapter mImageAdapter;

    private PackageItem mPackageItem;
    private OnItemClickListener mOnItemClickListener;

    private int paddingBottom;
    private GridView mGridView;
    private int defaultWidthPx;
    private int defaultHeightPx;
    /**
     * Read only in initViews, so only the constructor that takes isSmallSticker can change it; the
     * other constructors keep the small layout.
     */
    private boolean isSmall = true;

    private View mEmptyView;

    public StickerLayout(Context context) {
        super(context);
        initViews();
    }

    /**
     * isSmall must be assigned before initViews, because the columns, padding and cell sizes are
     * fixed there and never recomputed.
     */
    public StickerLayout(Context context, boolean isSmallSticker) {
        super(context);
        isSmall = isSmallSticker;
        initViews();
    }

    public StickerLayout(final Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public StickerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        mGridView = new GridView(getContext());
        mGridView.setGravity(Gravity.CENTER);

        // Image loading through StickerImageLoader is paused while the grid is scrolled or flung,
        // and resumes when it stops.
        PauseOnScrollListener listener = new PauseOnScrollListener(StickerImageLoader.getInstance(), true,  true);
        mGridView.setOnScrollListener(listener);

        paddingBottom = (int) ResourceUtils.convertDpToPixel(13, getContext());
        defaultWidthPx = (int) ResourceUtils.convertDpToPixel(60, getContext());
        defaultHeightPx = (int) ResourceUtils.convertDpToPixel(60, getContext());
        // The large layout uses 4 columns, a converted cell size of 60 and a bottom padding of 13;
        // the small branch replaces all four values with 6 columns, 35 and 18.
        int numColumns = 4;

        if (isSmall) {
            numColumns = 6;
            paddingBottom = (int) ResourceUtils.convertDpToPixel(18, getContext());
            defaultWidthPx = (int) ResourceUtils.convertDpToPixel(35, getContext());
            defaultHeightPx = (int) ResourceUtils.convertDpToPixel(35, getContext());
        }

        mGridView.setNumColumns(numColumns);
        mGridView.setPadding(0, 0, 0, paddingBottom);

        mImageAdapter = new ImageAdapter();
        mGridView.setAdapter(mImageAdapter);
        // The grid is added first and the empty view after it, so the empty view, which fills the
        // parent, draws over the grid when it is visible.
        addView(mGridView);

        mEmptyView = createEmptyView();
        addView(mEmptyView);

        // The empty view starts hidden, and only setItem shows it again.
        hideEmptyView();
    }

    /**
     * An empty-layout resource id above zero is inflated; zero or a negative id falls back to a
     * centered TextView showing the configured empty string. Either result fills the parent.
     */
    private View createEmptyView() {
        final int emptyLayoutResId = Sticker.getInstance().getOptions().getHistoryEmptyLayout();
        if (emptyLayoutResId > 0) {
            View emptyView = MailLayoutInflater.inflate(getContext(), emptyLayoutResId, null);
            emptyView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
            return emptyView;
        }

        final LinearLayout emptyLayout = new LinearLayout(getContext());
        emptyLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT));

        final TextView textView = new TextView(getContext());
        textView.setGravity(Gravity.CENTER);
        textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT));
        textView.setText(Sticker.getInstance().getOptions().getHistoryEmptyString());
        emptyLayout.addView(textView);

        return emptyLayout;
    }

    public void setEmptyView(View emptyView) {
        mEmptyView = emptyView;
    }

    private void hideEmptyView() {
        mEmptyView.setVisibility(View.GONE);
    }

    /**
     * packageItem must not be null, because its list and type are read here; a null sticker list
     * is allowed and counts as empty.
     */
    public void setItem(PackageItem packageItem) {
        mPackageItem = packageItem;
        List<StickerItem> items = mPackageItem.getStickerList();
        // The adapter is notified for every list, so an empty one clears the old cells. The empty
        // view is shown only when the list is empty and the type is 2. Any other case leaves its
        // visibility unchanged.
        mImageAdapter.notifyDataSetChanged();
        if (items != null && items.size() > 0) {
            hideEmptyView();
        } else if (mPackageItem.getType() == 2) {
            mEmptyView.setVisibility(View.VISIBLE);
        }
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public class ImageAdapter extends BaseAdapter implements View.OnClickListener {
        @Override
        public int getCount() {
            // Returns zero when there is no package or the list is null, so the grid stays empty
            // until setItem is called.
            if (mPackageItem != null && mPackageItem.getStickerList() != null) {
                return mPackageItem.getStickerList().size();
            }
            return 0;
        }

        @Override
        public StickerItem getItem(int position) {
            // This has no null guard; positions come from cells the grid created, and those are
            // always below getCount.
            return mPackageItem.getStickerList().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                ImageButton imageButton = new ImageButton(getContext());

                // Each cell is the converted default size plus 20 pixels. For example, a converted
                // width of 70 gives a cell 90 pixels wide. Only new buttons are sized here;
                // recycled buttons keep the params they already have.
                AbsListView.LayoutParams layout =
                    new AbsListView.LayoutParams(defaultWidthPx + 20, defaultHeightPx + 20);
                imageButton.setLayoutParams(layout);
                imageButton.setBackgroundColor(0x00000000);

                convertView = imageButton;
            }

            StickerImageLoader.getInstance().displayImage(mPackageItem.getStickerList().get(position)
                .getImageUrl(), (ImageButton) convertView);

            convertView.setOnClickListener(this);
            // The view id holds the adapter position that onClick uses to find the item. It is set
            // again on every bind, so a recycled button never keeps its old position.
            convertView.setId(position);
            return convertView;
        }

        @Override
        public void onClick(View v) {

            // 히스토리에 저장
            StickerItem sitem = getItem(v.getId());

            Log.d(TAG, getItem(v.getId()).toString());

            // The item is stored before the listener runs, so a listener that reads the recent
            // stickers already sees this one.
            RecentDAO.getInstance().set(StickerLayout.this.getContext(), sitem);

            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(sitem);
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(StickerItem item);
    }

    public OnItemClickListener getmOnItemClickListener() {
        return mOnItemClickListener;
    }
}
