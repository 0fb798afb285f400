/*
 * Shows one page per sticker package, each page a StickerLayout built for small or big stickers.
 * Views are cached in a SparseArray by page position, either all at construction when isAllInit is
 * set or one by one in instantiateItem. Because destroyItem only detaches a view, cached layouts
 * are reused. The adapter listens to every layout it builds and forwards item clicks to one
 * external listener. refreshHistory reloads page 0 with the recent package, and setEnableScrollbar
 * turns scrollbars on only for the selected page.
 */
package net.daum.android.sticker.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import net.daum.android.sticker.model.PackageItem;
import net.daum.android.mail.command.cinnamon.model.sticker.StickerItem;
import net.daum.android.sticker.utils.StickerUtils;
import net.daum.android.sticker.view.StickerLayout;
import net.daum.android.sticker.view.StickerLayout.OnItemClickListener;

/**
 * 스티커 패키지 PagerAdapter 
 */
public class StickerPackageAdapter extends PagerAdapter implements OnItemClickListener {
	/** Context */
	private Context mContext;
	/** 패키지 아이템 목록 */
	private List<PackageItem> mPackageList;
	/** Layout 목록 */
	private SparseArray<View> mViewList = new SparseArray<View>();
	/** 아이템 클릭 리스너 */
	private OnItemClickListener mOnItemClickListener;
	
	public StickerPackageAdapter(Context context) {
		// Starts with an empty list, so getCount is 0 until setmPackageList supplies packages.
		this(context, false);
	}
	
	public StickerPackageAdapter(Context context, boolean isAllInit) {
		initPackageList(context, new ArrayList<PackageItem>(), isAllInit);
	}

	public StickerPackageAdapter(Context context, List<PackageItem> list) {
		initPackageList(context, list, false);
	}

	public StickerPackageAdapter(Context context, List<PackageItem> list, boolean isAllInit) {
		initPackageList(context, list, isAllInit);
	}

	/**
	 * 패키지 초기화, 모든 Layout을 생성한다.
	 * @param context Context
	 * @param list 패키지 아이템 목록
	 * @param isAllInit 전체 아이템 초기화 여부
	 */
	private void initPackageList(Context context, List<PackageItem> list, boolean isAllInit) {
		mContext = context;
		mPackageList = list;
		// With isAllInit, every package's layout is built up front and cached under its list
		// index. Otherwise layouts are built on demand in instantiateItem.
		if(isAllInit) {
			int count = mPackageList.size();
			for(int i = 0; i < count; i ++) {
				PackageItem packageItem = mPackageList.get(i);
				View view = createPackageView(packageItem);
				mViewList.put(i, view);
			}
		}
	}
	
	/**
	 * 패키지 아이템으로 Layout을 생성한다.
	 * @param packageItem PackageItem
	 * @return View
	 */
	private View createPackageView(PackageItem packageItem) {
		// StickerUtils decides small or big from the pack value, and that choice sets the layout's
		// grid density.
		StickerLayout stickerLayout = new StickerLayout(mContext, StickerUtils.isSmallSticker(packageItem.getPack()));
		// The adapter itself receives item clicks so it can relay them to mOnItemClickListener.
		stickerLayout.setOnItemClickListener(this);
		stickerLayout.setItem(packageItem);
		return stickerLayout;
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public View instantiateItem(ViewGroup parent, int position) {
		View view = null;
		// A cached view is reused, which keeps its state after the pager has destroyed and
		// re-created the page.
		if(mViewList.get(position) != null) {
			view = mViewList.get(position);
		} else {
			view = createPackageView(mPackageList.get(position));
			mViewList.put(position, view);
		}
		parent.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Only detaches the view; it stays in mViewList for later reuse.
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		return mPackageList.size();
	}

	public void setmPackageList(List<PackageItem> mPackageList) {
		// Replacing the list leaves mViewList as it is, so positions that already have cached
		// views keep showing those views.
		this.mPackageList = mPackageList;
	}

	public List<PackageItem> getmPackageList() {
		return mPackageList;
	}

	/**
	 * 보여지고 있는 View의 스크롤바만 활성화
	 */
	public void setEnableScrollbar(int position) {
		if(mPackageList == null || mViewList == null) {
			return;
		}
		int count = mPackageList.size();
		for(int i = 0 ; i < count; i ++) {
			View view = mViewList.get(i);
			if(view != null) {
				// Only the view at the given position gets scrollbars. Positions that were never
				// built are skipped.
				view.setVerticalScrollBarEnabled(i == position);
				view.setHorizontalScrollBarEnabled(i == position);
			}
		}
	}
	
	@Override
	public void onItemClick(StickerItem item) {
		// Clicks are dropped when no listener is registered.
		if(mOnItemClickListener != null) {
			mOnItemClickListener.onItemClick(item);
		}
	}

	/**
	 * 스티커 아이템 클릭 리스너 등록 
	 * @param listener OnItemClickListener
	 */
	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	/**
	 * 스티커 아이템 클릭 리스너 얻기
	 * @return OnItemClickListener
	 */
	public OnItemClickListener getOnItemClickListener() {
		return mOnItemClickListener;
	}
	
	/**
	 * 최근 스티커 패키지 갱신
	 */
	public void refreshHistory() {
		if(mViewList == null || mPackageList == null) {
			return;
		}
		// Position 0 is treated as the recent package. Its cached layout is given a freshly loaded
		// recent PackageItem.
		StickerLayout stickerLayout = (StickerLayout) mViewList.get(0);
		PackageItem packageItem = PackageItem.getRecentPackageItem(mContext);
		stickerLayout.setItem(packageItem);
	}
}
