/*
 * Vertical sticker picker made of a horizontally scrolling strip of package tab buttons, a
 * one-pixel divider and an area holding the selected package's StickerPagerLayout, plus an
 * optional error view. loadData fetches the package list through APIAsyncTask, and setItems turns
 * each package into a tab button whose id is its list index. showPackage swaps the page area to a
 * package and highlights its tab. onClick sends either the error retry button back to loadData or
 * a tab id to showPackage, and rotate rebuilds the last shown package at the page its pager was
 * on. Colours, icons, the error layout and the tab position come from the shared Sticker options.
 */
package net.daum.android.sticker.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.List;

import net.daum.android.mail.R;
import net.daum.android.solmail.exception.NetworkException;
import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.widget.MailLayoutInflater;
import net.daum.android.solmail.widget.MailToast;
import net.daum.android.sticker.APIAsyncTask;
import net.daum.android.sticker.Sticker;
import net.daum.android.sticker.StickerImageLoader;
import net.daum.android.sticker.StickerOptions;
import net.daum.android.sticker.db.PackageDAO;
import net.daum.android.sticker.exception.APIAsyncTaskException;
import net.daum.android.sticker.model.PackageItem;
import net.daum.android.mail.command.cinnamon.model.sticker.StickerItem;
import net.daum.android.sticker.utils.ResourceUtils;
import net.daum.android.sticker.utils.StickerUtils;

public class NewStickerTabLayout extends LinearLayout implements View.OnClickListener {

	/**
	 * The listener is handed to each StickerPagerLayout created here, so sticker clicks reach the
	 * host.
	 */
	public interface OnStickerItemClickListener {
		public void onStickerItemClick(StickerItem item);
	}

	/**
	 * This guard keeps the view tree from being built twice, since each constructor calls
	 * initialize.
	 */
	private boolean initialized = false;
	private SparseArray<View> mViewList = new SparseArray<View>();
	/**
	 * This is the list from the last load. List index, tab button id and tab child index all
	 * match, and entry 0 can be replaced by refreshHistory.
	 */
	private List<PackageItem> mPackageItemList;
	private HorizontalScrollView mHorizontalScrollView;
	private LinearLayout mTabWrapView;
	private LinearLayout mWrapLayout;
	/**
	 * The pager most recently built by createPackageView; getCurrentPage and rotate read it.
	 */
	private StickerPagerLayout stickerView;
	private LinearLayout newStickerLayout;
	private OnStickerItemClickListener onStickerItemClickListener;
	private View mErrorView;
	/**
	 * Index of the package that rotate rebuilds; it starts at 1 and is updated by tab clicks and
	 * when loadData shows package 0.
	 */
	private int lastPagePosition = 1;

	public NewStickerTabLayout(Context context) {
		super(context);
		initialize();
	}

	public NewStickerTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public NewStickerTabLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize();
	}

	/**
	 * Builds the fixed view tree once: the error view first, then the tab strip, divider and page
	 * area in an order set by the tab position option.
	 */
	private void initialize() {
		if (!initialized) {
		    mErrorView = createErrorView();
		    if (mErrorView != null) {
		        addView(mErrorView);
		    }
		    // The error view stays attached but gone until a load fails.
		    hideView(mErrorView);
		    
			setOrientation(LinearLayout.VERTICAL);

			mHorizontalScrollView = new HorizontalScrollView(getContext());
			mHorizontalScrollView.setVerticalScrollBarEnabled(false);
			mHorizontalScrollView.setHorizontalScrollBarEnabled(false);
			LayoutParams myLayout = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			myLayout.weight = 1;
			mHorizontalScrollView.setLayoutParams(myLayout);

			mWrapLayout = new LinearLayout(getContext());
			// WRAP_CONTENT width lets the row of tab buttons grow wider than the screen, which is
			// what gives the scroll view something to scroll.
			mWrapLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
			mWrapLayout.setOrientation(LinearLayout.HORIZONTAL);
			mHorizontalScrollView.addView(mWrapLayout);

			mTabWrapView = new LinearLayout(getContext());
			mTabWrapView.setOrientation(LinearLayout.HORIZONTAL);
			int resId = Sticker.getInstance().getOptions().getTabPanelBackground();
			if(resId > 0) {
				mTabWrapView.setBackgroundResource(resId);
			}

			// The strip is 45dp tall, the same height setItems gives each tab button.
			int height = (int) ResourceUtils.convertDpToPixel(45, getContext());
			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, height);
			mTabWrapView.setLayoutParams(params);
			mTabWrapView.addView(mHorizontalScrollView);

			newStickerLayout = new LinearLayout(getContext());
			// Zero height with weight 1 makes the page area take all vertical space left after the
			// strip and the divider.
			LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
			layoutParams.weight = 1;
			newStickerLayout.setLayoutParams(layoutParams);

			View topLine = new View(getContext());
			LayoutParams topLineLayout = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
			topLine.setLayoutParams(topLineLayout);
			topLine.setBackgroundColor(0xFFE3E3E3);

			// tab position 1: tabs above the sticker pages
			if (Sticker.getInstance().getOptions().getTabPosition() == 1) {
				// Any option value other than 1 puts the strip below the pages.
				addView(mTabWrapView);
				addView(topLine);
				addView(newStickerLayout);
			} else {
				addView(newStickerLayout);
				addView(topLine);
				addView(mTabWrapView);
			}
			initialized = true;
		}
	}

	@Override
	public void onClick(View view) {
		// The retry button is checked first; any other clicked view is treated as a tab whose id
		// is its package index.
		int retryId = Sticker.getInstance().getOptions().getErrorButton();
		if (retryId > 0 && view.getId() == retryId) {
		    hideView(mErrorView);
		    loadData();
		    return;
		}
		
		int index = view.getId();

		// 최근 사용 히스토리 갱신
		if (index == 0) {
			// Entry 0 is replaced with a freshly built recent package before it is shown.
			refreshHistory();
		}
		showPackage(index);
		lastPagePosition = index;
	}

	private void showPackage(int pos) {
		// pos must be a valid index; a new pager is built on each call, so the page position
		// within the package starts over.
		PackageItem item = mPackageItemList.get(pos);
		newStickerLayout.removeAllViews();
		newStickerLayout.addView(createPackageView(item));
		selectTab(pos);
	}

	private void selectTab(final int position) {
		deselectTabs();

		// This relies on setItems adding one button per package in list order, so child position
		// equals package index.
		View view = mWrapLayout.getChildAt(position);
		view.setBackgroundColor(Sticker.getInstance().getOptions().getTabSelectedBackgroundColor());

	}

	protected void deselectTabs() {
		for (int i = 0; i < mWrapLayout.getChildCount(); i++) {
			View view = mWrapLayout.getChildAt(i);
			// Transparent, the same background setItems gives each new button.
			view.setBackgroundColor(0x00000000);
		}
	}

	private View createPackageView(final PackageItem item) {
		boolean isSmallSticker = StickerUtils.isSmallSticker(item.getPack());
		// Creating a pager also replaces the stickerView field, so the field always points at the
		// newest pager.
		stickerView = new StickerPagerLayout(getContext(), item, isSmallSticker);
		stickerView.setOnItemClickListener(onStickerItemClickListener);
		return stickerView;
	}

	private int getCurrentPage() {
		// Page 1 is returned when no pager has been built yet.
		int currentPage = 1;
		if (stickerView != null) {
			currentPage = stickerView.getCurrentPage();
		}
		return currentPage;
	}
	
	private View createErrorView() {
	    int layoutResId = Sticker.getInstance().getOptions().getErrorLayout();
	    int buttonResId = Sticker.getInstance().getOptions().getErrorButton();
	    
	    // With no layout configured, null is returned and load failures are reported by toast
	    // instead.
	    if (layoutResId > 0) {
	        View errorView = MailLayoutInflater.inflate(this.getContext(), layoutResId, null);
	        
            RelativeLayout.LayoutParams myParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            errorView.setLayoutParams(myParams);
            
            if (buttonResId > 0) {
                View errorButton = errorView.findViewById(buttonResId);
                // Clicks on the retry button come back to onClick, which hides this view and
                // reloads.
                errorButton.setOnClickListener(this);
            }
            
            return errorView;
	    }
	    return null;
	}
	
	private static void hideView(View view) {
	    if (view != null) {
	        view.setVisibility(View.GONE);
	    }
	}
	
	public void loadData() {
		loadData(null);
	}

	public void loadData(final Runnable runnable) {
		String apiUrl = Sticker.getInstance().getOptions().getApiUrl();
		String appKey = Sticker.getInstance().getOptions().getAppKey();
		// The app key is appended as a query parameter. A URL without "?" gets "?appkey=" plus the
		// key, and one that already has a query gets "&appkey=". A null or blank key leaves the
		// URL unchanged.
		if (appKey != null && !appKey.trim().equals("")) {
			if (apiUrl.contains("?")) {
				apiUrl += "&appkey=" + appKey;
			} else {
				apiUrl += "?appkey=" + appKey;
			}
		}
		
		APIAsyncTask task = new APIAsyncTask();
        // This runs when the task finishes; result is either the package list or the exception the
        // task produced.
        task.setOnPostExecuteListener(result -> {
                StickerOptions.OnStickerNetworkListener networkListener = Sticker.getInstance().getOptions().getNetworkListener();
                
                if (result instanceof List) {
                    @SuppressWarnings("unchecked")
                    List<PackageItem> items = (List<PackageItem>) result;
                    // An empty list shows the configured error toast unless the network listener's
                    // failure returns true to handle it.
                    if(items != null && items.size() == 0 && (networkListener == null || !networkListener.failure(new APIAsyncTaskException("data is empty!!")))) {
                        MailToast.makeText(getContext(), Sticker.getInstance().getOptions().getNetworkErrorMessage(), Toast.LENGTH_LONG).show();
                    }
                    // setItems runs even for an empty list, which leaves the strip without tabs.
                    setItems(items);
                    
                    if (result != null && items.size() > 0) {
                        LogUtils.d("TEST", "------- [loadData] mPackageItemList.get(0).getStickerList().size() : " + mPackageItemList.get(0).getStickerList().size());
                        // Package 0 is shown if it has stickers. Otherwise package 1 is shown when
                        // it exists, and lastPagePosition keeps its previous value.
                        if(mPackageItemList.get(0).getStickerList().size() > 0){
                            showPackage(0);
                            lastPagePosition = 0;
                        } else if (mPackageItemList.size() > 1) {
                            showPackage(1);
                        }
                    }
                    
                    if(networkListener != null) {
                        networkListener.success(items);
                    }
                } else if (result instanceof Exception) {
                    Exception ex = (Exception) result;
                    // A listener whose failure returns true takes over error handling; otherwise
                    // the error view is shown, or a toast when no error view is configured.
                    if (networkListener == null || !networkListener.failure(ex)) {
                        if (NewStickerTabLayout.this.mErrorView != null) {
                            View errorView = NewStickerTabLayout.this.mErrorView;
                            if (errorView != null) {
                                errorView.setVisibility(View.VISIBLE);
                            }
                            //에러 메시지 변경.
                            if (result instanceof NetworkException) {
                                // For network failures only, the error view's text becomes the
                                // network error string, and only when an error text id is
                                // configured.
                                int errorTextResID = Sticker.getInstance().getOptions().getErrorTextResID();
                                if (errorTextResID > 0) {
                                    TextView textView = (TextView) NewStickerTabLayout.this.mErrorView.findViewById(errorTextResID);
                                    textView.setText(getContext().getString(R.string.error_network));
                                }
                            }
                        } else {
                            MailToast.makeText(getContext(), Sticker.getInstance().getOptions().getNetworkErrorMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                }
                // runnable runs after either outcome, once the network listener has been called.
                if (runnable != null) {
                    runnable.run();
                }
        });
		task.execute(apiUrl);
	}

	private void setItems(List<PackageItem> packageItemList) {
		mPackageItemList = packageItemList;
		// Each package becomes one tab button whose id is its index, which onClick uses to find it
		// again.
		int length =  mPackageItemList.size();
		for (int index = 0; index < length; index++) {
			final PackageItem item = mPackageItemList.get(index);
			// Each package is stored through PackageDAO as its tab is built.
			PackageDAO.getInstance().set(getContext(), item);
			final ImageButton button = new ImageButton(getContext());
			button.setAdjustViewBounds(true);
			button.setId(index);
			button.setOnClickListener(this);
			button.setScaleType(ImageView.ScaleType.CENTER);
			button.setBackgroundColor(0x00000000);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) ResourceUtils.convertDpToPixel(56, this.getContext()), (int) ResourceUtils.convertDpToPixel(45, this.getContext()));
			params.gravity = Gravity.CENTER_VERTICAL;
			button.setLayoutParams(params);

			StickerImageLoader.getInstance().loadImage(item.getIcon(), new SimpleImageLoadingListener() {
			    @Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					// Icon height is 60% of the 45dp strip, and the width keeps the aspect ratio.
					// At density 2.0 that is 54px, so a 100x50 icon becomes 108x54.
					int imageHeight = (int) (ResourceUtils.convertDpToPixel(45, NewStickerTabLayout.this.getContext()) * 0.6);
					int imageWidth = (int) ((float) imageHeight / loadedImage.getHeight() * loadedImage.getWidth());
					Bitmap bm = Bitmap.createScaledBitmap(loadedImage, imageWidth, imageHeight, true);
					button.setImageBitmap(bm);
				}
			});

			mWrapLayout.addView(button);

			PackageItem packageItem = mPackageItemList.get(index);
			mViewList.put(index, createPackageView(packageItem));
		}
	}

	public void refreshHistory() {
		// Only the list entry changes; the tab button keeps its icon, and the page shows the new
		// data only when showPackage next builds it.
		if (mViewList != null && mPackageItemList != null) {
			PackageItem recentPackageItem = PackageItem.getRecentPackageItem(getContext());
			mPackageItemList.set(0, recentPackageItem);
		}
	}

	public void setOnStickerItemClickListener(OnStickerItemClickListener onStickerItemClickListener) {
		this.onStickerItemClickListener = onStickerItemClickListener;
	}

	/*
	 * Rebuilds the last selected package view and restores its sticker page.
	 */
	public void rotate() {
		int tempIndex = lastPagePosition;
		// The page number is read before createPackageView replaces stickerView with the new
		// pager.
		int temPageNo = getCurrentPage();
		PackageItem item = mPackageItemList.get(tempIndex);
		newStickerLayout.removeAllViews();
		newStickerLayout.addView(createPackageView(item));
		selectTab(tempIndex);
		// The new pager starts at its first page, so the saved page number is applied after the
		// tab is selected.
		stickerView.goToStickerPage(temPageNo);
	}

}
