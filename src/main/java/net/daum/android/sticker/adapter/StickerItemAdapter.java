/*
 * Splits one package's sticker list into pages and shows each page as a grid of image buttons, 24
 * per page for small stickers and 12 for big ones. getCount comes from getPageCount, and
 * instantiateItem uses calculateCurrentPageItemList to cut out the page's slice. An empty slice
 * gets an empty-history view; any other slice gets a GridView backed by the inner ImageAdapter.
 * Each page build overwrites the shared fields gridView, imageAdapter, emptyView and the size
 * values, and ImageAdapter reads those sizes when it creates buttons. A click stores the sticker
 * through RecentDAO and then passes it to the registered listener.
 */
package net.daum.android.sticker.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.widget.MailLayoutInflater;
import net.daum.android.sticker.Sticker;
import net.daum.android.sticker.StickerImageLoader;
import net.daum.android.sticker.db.RecentDAO;
import net.daum.android.sticker.model.PackageItem;
import net.daum.android.mail.command.cinnamon.model.sticker.StickerItem;
import net.daum.android.sticker.utils.ResourceUtils;
import net.daum.android.sticker.view.NewStickerTabLayout.OnStickerItemClickListener;

/**
 * 스티커 목록 PagerAdapter
 * - 한페이지에 스몰일경우 24개, 빅일경우 12개의 스티커가 노출된다.
 */
public class StickerItemAdapter extends PagerAdapter  {
	/** Tag */
	public static final String TAG = StickerItemAdapter.class.getSimpleName();
	/** OnStickerItemClickListener */
	private OnStickerItemClickListener onStickerItemClickListener;
	/** Context */
	private Context context;
	/** PackageItem */
	private PackageItem packageItem;
	/** ImageAdapter */
	private ImageAdapter imageAdapter;
	/** Grid */
	private GridView gridView;
	/** EmptyView **/
	private View emptyView;
	/** Default padding */
	private int paddingBottom, defaultWidthPx, defaultHeightPx;
	/** 스몰 이미지 유뮤 */
	private boolean isSmall = true;

	/**
	 * 스티커 목록의 PagerAdapter
	 * @param context Context
	 * @param item 스티커 패키지 아이템
	 * @param isSmall 스몰 이미지 여부
	 */
	public StickerItemAdapter(Context context, PackageItem item, boolean isSmall) {
		this.context = context;
		this.packageItem = item;
		this.isSmall = isSmall;
	}

	@Override
	public int getCount() {
		// getPageCount returns 1 for an empty sticker list, so the pager still has a page for the
		// empty view.
		return getPageCount();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as its key, so identity comparison is
		// enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup parent, int position) {
		// The slice is empty only when the whole sticker list is empty, because getCount keeps
		// positions inside the real pages.
		List<StickerItem> currentPageItemList = calculateCurrentPageItemList(position);
		LinearLayout colorSetView = new LinearLayout(context);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		colorSetView.setLayoutParams(params);
		if (currentPageItemList.size() == 0) {
			View emptyLayout;
			// A positive layout id from the options is inflated as the empty view. Otherwise a
			// LinearLayout holding a centered TextView with the history empty string is built.
			int layout = Sticker.getInstance().getOptions().getHistoryEmptyLayout();
			if (layout > 0) {
				emptyLayout = MailLayoutInflater.inflate(context, layout, null);
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
				emptyLayout.setLayoutParams(layoutParams);
				
			} else {
				emptyLayout = new LinearLayout(context);
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
				emptyLayout.setLayoutParams(layoutParams);
				
				TextView emptyTextView = new TextView(context);
				emptyTextView.setGravity(Gravity.CENTER);
				LinearLayout.LayoutParams emptyLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
				emptyTextView.setLayoutParams(emptyLayoutParams);
				emptyTextView.setText(Sticker.getInstance().getOptions().getHistoryEmptyString());
				((LinearLayout) emptyLayout).addView(emptyTextView);
			}
			// Only the most recently built empty view is remembered, so a later non-empty page can
			// hide it.
			this.emptyView = emptyLayout;
			colorSetView.addView(this.emptyView);
		} else {
			// Hides the empty view left over from an earlier empty page once a page with stickers
			// is built.
			if(this.emptyView != null) {
				colorSetView.removeView(emptyView);
				this.emptyView.setVisibility(View.GONE);
			}
			gridView = new GridView(context);
			gridView.setGravity(Gravity.CENTER);

			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			gridView.setLayoutParams(layoutParams);
			// These sizes are kept in fields because ImageAdapter.getView reads defaultWidthPx and
			// defaultHeightPx. The page built last sets them. Big stickers get 4 columns, 13dp
			// spacing and 60dp cells; small ones get 6 columns, 18dp and 35dp.
			paddingBottom = (int) ResourceUtils.convertDpToPixel(13, context);
			defaultWidthPx = (int) ResourceUtils.convertDpToPixel(60, context);
			defaultHeightPx = (int) ResourceUtils.convertDpToPixel(60, context);
			int column = 4;
			if(isSmall) {
				column = 6;
				paddingBottom = (int) ResourceUtils.convertDpToPixel(18, context);
				defaultWidthPx = (int) ResourceUtils.convertDpToPixel(35, context);
				defaultHeightPx = (int) ResourceUtils.convertDpToPixel(35, context);
			}
		    // Orientation value 2 is Configuration.ORIENTATION_LANDSCAPE, which adds one column: 4
		    // becomes 5 for big stickers and 6 becomes 7 for small ones.
		    if(context.getResources().getConfiguration().orientation == 2) {
		    	column += 1;
		    }
			gridView.setNumColumns(column);
			gridView.setVerticalSpacing(paddingBottom);
			imageAdapter = new ImageAdapter(currentPageItemList);
			gridView.setAdapter(imageAdapter);
			colorSetView.addView(gridView);
		}
		// The page is inserted at index 0 of the pager's child list, and the same object is
		// returned as the page key.
		parent.addView(colorSetView, 0);
		return colorSetView;
	}
	
	@Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
		// Detaches the LinearLayout created in instantiateItem. It is not cached, so the page is
		// rebuilt the next time it is shown.
		collection.removeView((LinearLayout) view);
	}
	
	/**
	 * EventListener 등록 
	 * @param listener OnStickerItemClickListener
	 */
	public void setOnStickerItemClickListener(OnStickerItemClickListener listener) {
		this.onStickerItemClickListener = listener;
	}
	
	/**
	 * Holds one page's slice. Each button's id is set to its position within the slice so onClick
	 * can find its StickerItem again.
	 */
	public class ImageAdapter extends BaseAdapter implements OnClickListener {
		/** item list */
		private List<StickerItem> currentPageItemList;

		public ImageAdapter(List<StickerItem> currentPageItemList) {
			this.currentPageItemList = currentPageItemList;
		}

		@Override
		public int getCount() {
			int count = 0;
			// The guard checks the outer package's full list, but the count it returns is the size
			// of this page's slice.
			if (packageItem != null && packageItem.getStickerList() != null) {
				count = currentPageItemList.size();
			}
			return count;
		}

		@Override
		public StickerItem getItem(int i) {
			return currentPageItemList.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewG) {
			// Recycled views are reused as they are. New buttons are sized from the outer
			// adapter's current default pixel size and get a transparent background.
			if (null == view) {
				ImageButton imageButton = new ImageButton(context);
				view = imageButton;
				imageButton.setLayoutParams(new GridView.LayoutParams(defaultWidthPx, defaultHeightPx));
				imageButton.setBackgroundColor(android.graphics.Color.TRANSPARENT);
			}
			// Failures while loading the image or casting the view are only logged, and the view
			// is still returned.
			try {
				StickerImageLoader.getInstance().displayImage(currentPageItemList.get(i).getImageUrl(), (ImageButton) view);
				view.setOnClickListener(this);
				// The id is the index within the page, for example 0 to 23 on any small page, not
				// the index in the whole package.
				view.setId(i);
			} catch (Exception e) {
				LogUtils.e(TAG, "Exception : " + e.getMessage());
			}
			return view;
		}

		@Override
		public void onClick(View view) {
			// view.getId() was set in getView to the position in this page's slice, so it indexes
			// currentPageItemList directly.
			StickerItem stickerItem = getItem(view.getId());
			Log.d(TAG, getItem(view.getId()).toString());
			LogUtils.d("TEST", "-------[onClick] item :  " + stickerItem.getImageUrl());
			// 최근 히스토리에 저장
			RecentDAO.getInstance().set(context, stickerItem);
			// The sticker is already written to recent history at this point, even when no
			// listener is registered.
			if (onStickerItemClickListener != null) {
				onStickerItemClickListener.onStickerItemClick(stickerItem);
			}
		}
	}
	
	/**
	 * 페이지별 스티커 개수
	 */
	public int getAbleCountPerPage() {
		// 12 stickers per page for big stickers (4 columns), 24 for small ones (6 columns).
		int cnt = 12;
		if(isSmall) {
			cnt = 24;
		}
		return cnt;
		
	}
	
	/**
	 * 페이지 개수 구하기
	 */
	public int getPageCount() {
		int pageCount = 0;
		int lastPagePieceCount = 0;
		int totalItemCount = packageItem.getStickerList().size();
		// An empty list still counts as one page, so the pager can show the empty-history view.
		if(totalItemCount == 0) {
			return 1;
		}
		int able = getAbleCountPerPage();
		// Rounds up. With 30 small stickers, 30 % 24 = 6 is nonzero, so 30 / 24 + 1 = 2 pages.
		// With 24 stickers the remainder is 0, giving 1 page.
		lastPagePieceCount = totalItemCount % able;
		if(lastPagePieceCount != 0) {
			pageCount = (totalItemCount / able) + 1;
		} else {
			pageCount = (totalItemCount / able);
		}
		
		return pageCount;
	}
	
	/**
	 * 해당 페이지의 아이템 목록을 구하기
	 * @param position 페이지 위치
	 */
	public List<StickerItem> calculateCurrentPageItemList(int position) {
		List<StickerItem> itemList = packageItem.getStickerList();
		
		List<StickerItem> currentPageItemList = new ArrayList<StickerItem>();
		if(itemList.size() == 0){
			return currentPageItemList;
		}
		int totalItemsCount = itemList.size();
		int maxItemCount = getAbleCountPerPage();
		// Page 1 for small stickers covers indexes 24 up to 48. With 30 stickers the loop stops at
		// 30, so the page holds 6 items.
		int startIndex = position * maxItemCount;
		int lastIndex = startIndex + maxItemCount;
		
		for(int i = startIndex ; i < lastIndex; i++) {
			if(i >= totalItemsCount) {
				break;
			}
			currentPageItemList.add(itemList.get(i));
		}
		return currentPageItemList;
	}

}
