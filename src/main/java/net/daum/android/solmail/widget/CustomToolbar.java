/*
 * Builds a horizontal bar of ToolbarItem views from a list the caller supplies. A few items go on
 * the bar itself and the rest are collected behind a more button that opens a CustomPopup. The
 * caller sets the items, the type and the anchor. makeView then keeps only visible items, splits
 * them into shownItems and overflowItems by resource id according to the type, and adds child
 * views with right margins that depend on position. Because onMeasure calls updateItems, the split
 * and the child views are rebuilt on each measure pass, and every added item sends its clicks to
 * onClick.
 */
package net.daum.android.solmail.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Date;

import net.daum.android.solmail.BaseFragmentActivity;
import net.daum.android.solmail.R;
import net.daum.android.solmail.log.TrackedLogManager;
import net.daum.android.solmail.util.DeviceUtils;
import net.daum.android.solmail.util.UIUtils;

public class CustomToolbar extends LinearLayout implements View.OnClickListener {

	/**
	 * These constants choose how makeView splits items. Any value other than the two list types
	 * takes the read split, but the text mode and the more-button icon compare against
	 * TOOLBAR_TYPE_READ exactly.
	 */
	public static final int TOOLBAR_TYPE_LIST = 30;
	public static final int TOOLBAR_TYPE_LIST_SENT = 31;
	public static final int TOOLBAR_TYPE_READ = 32;

	/**
	 * Holds the items the last split kept off the bar. It is handed to the popup when the more
	 * button is clicked, so it always reflects the most recent makeView.
	 */
	private ArrayList<ToolbarItem> overflowItems = new ArrayList<ToolbarItem>();
	private int toolbarType = TOOLBAR_TYPE_LIST;

	/**
	 * Holds every item, invisible ones included. setAllItems stores the caller's list itself, so
	 * later changes to that list appear at the next rebuild.
	 */
	private ArrayList<ToolbarItem> allItems = new ArrayList<ToolbarItem>();
	private ArrayList<ToolbarItem> shownItems = new ArrayList<ToolbarItem>();

	private OnClickListener clickListener;
	private int itemMinSize;
	private View anchorView;
	private CustomPopup popup;

	public CustomToolbar(Context context) {
		super(context);
		initDimensions();
	}

	public CustomToolbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initDimensions();
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Sets the minimum width and height of each item to 41 dp, converted to pixels once at
	 * construction.
	 */
	private void initDimensions() {
		final int size = 41;
		itemMinSize = UIUtils.convertDipToPx(getContext(), size);
	}

	/**
	 * Does not call super, so the listener is not attached to the toolbar view. It only receives
	 * item clicks forwarded by onClick, and it is passed on to the popup.
	 */
	@Override
	public void setOnClickListener(OnClickListener listener) {
		clickListener = listener;
	}

	public void setAllItems(ArrayList<ToolbarItem> items) {
		allItems = items;
	}

	public ToolbarItem getItem(int position) {
		return allItems.get(position);
	}

	public int getItemSize() {
		return allItems.size();
	}

	/**
	 * Runs a linear search and returns the first item whose id matches, or null when none does.
	 */
	public ToolbarItem getItemByActionId(int actionId) {
		for (ToolbarItem item : allItems) {
			if (item.getId() == actionId) {
				return item;
			}
		}
		return null;
	}

	public void setToolbarType(int type) {
		toolbarType = type;
	}

	public void makeView() {

		removeAllViews();

		ArrayList<ToolbarItem> items = getVisibleItems();
		if (toolbarType == TOOLBAR_TYPE_LIST) {
			getShowItemsListType(items);
		} else if (toolbarType == TOOLBAR_TYPE_LIST_SENT) {
			getShowItemsSentListType(items);
		} else {
			getShowItemsReadType(items);
		}

		// checkCount marks where the bar stops. With more than four shown items, indexes 0 to 2
		// are placed and index 3 becomes the more button.
		int checkCount = 4;
		int size = shownItems.size();
		if (size > 4) {
			checkCount = 3;
		}

		// Example with five shown items: items 0 and 1 get a 20 dp right margin and item 2 gets 6
		// dp. Index 3 is replaced by the more button, and index 4 is not added.
		if (size > 4) {
			for (int ii = 0; ii < shownItems.size(); ii++) {

				ToolbarItem item = shownItems.get(ii);
				if (ii == 0) {
					addItemView(item, 20);
				} else if (ii == 1) {
					addItemView(item, 20);
				} else if (ii < checkCount) {
					addItemView(item, 6);
				} else if (ii == checkCount) {
					addMoreButton();
				}
			}
		} else if (toolbarType == TOOLBAR_TYPE_LIST_SENT) {
			// Sent list: every item except the last goes through addFirstItemView with isLast
			// false, giving 20 or 16 dp. The last item gets 6 dp when a more button follows, or no
			// margin when it ends the bar.
			boolean hasMoreButton = false;
			if (overflowItems.size() > 0) {
				hasMoreButton = true;
			}
			for (int ii = 0; ii < shownItems.size(); ii++) {

				ToolbarItem item = shownItems.get(ii);
				if (ii < shownItems.size() - 1) {
					addFirstItemView(item, (shownItems.size() - 1 == ii), hasMoreButton);
				} else if (ii == shownItems.size() - 1) {
					if (hasMoreButton)
						addSecondItemView(item, (shownItems.size() - 1 == ii), hasMoreButton);
					else
						addItemView(item, 0);
				}
			}

			if (hasMoreButton)
				addMoreButton();
		} else {
			// With four or fewer shown items, all are placed. Index 0 uses the read margin (20 or
			// 17 dp) or addFirstItemView, and indexes 1 to 3 go through addSecondItemView, so only
			// the item just before a more button shrinks to 6 dp.
			boolean hasMoreButton = false;
			if (overflowItems.size() > 0) {
				hasMoreButton = true;
			}
			for (int ii = 0; ii < shownItems.size(); ii++) {
				ToolbarItem item = shownItems.get(ii);
				if (ii == 0) {
					if (toolbarType == TOOLBAR_TYPE_READ) {
						if (DeviceUtils.isKoreaLocale()) {
							addItemView(item, 20);
						} else {
							addItemView(item, 17);
						}
					} else {
						addFirstItemView(item, (shownItems.size() - 1 == ii), hasMoreButton);
					}
				} else if (ii == 1) {
					addSecondItemView(item, (shownItems.size() - 1 == ii), hasMoreButton);
				} else if (ii < checkCount) {
					addSecondItemView(item, (shownItems.size() - 1 == ii), hasMoreButton);
				}
			}

			if (overflowItems.size() > 0) {
				addMoreButton();
			}

		}
	}

	/**
	 * Creates a fresh more item on every rebuild. The icon image gets a content description and is
	 * then marked not important for accessibility. onClick recognizes this item by these same two
	 * resource ids.
	 */
	private void addMoreButton() {
		int moreBtnResId = R.id.toolbar_addition;
		if (toolbarType == TOOLBAR_TYPE_READ) {
			moreBtnResId = R.id.toolbar_addition_black;
		}
		ToolbarItem moreItem = ToolbarItemFactory.createImageFixItem(getContext(), moreBtnResId);
		moreItem.getIconImage().setContentDescription(getContext().getResources().getString(R.string.accessibility_toolbar_addition_btn));
		ViewCompat.setImportantForAccessibility(moreItem.getIconImage(), ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO);

		addItemView(moreItem, 0);
	}

	/**
	 * Read split: the toolbar_reply, toolbar_transmit and toolbar_trash ids (either variant) go on
	 * the bar in list order, and everything else overflows. The method always returns null;
	 * makeView uses only the filled lists.
	 */
	protected ToolbarItem getShowItemsReadType(ArrayList<ToolbarItem> items) {
		shownItems.clear();
		overflowItems.clear();

		for (ToolbarItem item : items) {
			if (item.getId() == R.id.toolbar_reply) {
				shownItems.add(item);
			} else if (item.getId() == R.id.toolbar_transmit || item.getId() == R.id.toolbar_transmit_black) {
				shownItems.add(item);
			} else if (item.getId() == R.id.toolbar_trash || item.getId() == R.id.toolbar_trash_black) {
				shownItems.add(item);
			} else {
				overflowItems.add(item);
			}
		}

		return null;
	}

	/**
	 * List split: keeps the trash, spam and check-all ids on the bar. Their order follows
	 * allItems, not the order of the checks.
	 */
	protected ToolbarItem getShowItemsListType(ArrayList<ToolbarItem> items) {
		shownItems.clear();
		overflowItems.clear();

		for (ToolbarItem item : items) {
			if (item.getId() == R.id.toolbar_trash || item.getId() == R.id.toolbar_trash_black) {
				shownItems.add(item);
			} else if (item.getId() == R.id.toolbar_spam) {
				shownItems.add(item);
			} else if (item.getId() == R.id.toolbar_check_all) {
				shownItems.add(item);
			} else {
				overflowItems.add(item);
			}
		}

		return null;
	}

	/**
	 * Sent-list split: keeps only the delete and check-all ids on the bar.
	 */
	protected ToolbarItem getShowItemsSentListType(ArrayList<ToolbarItem> items) {
		shownItems.clear();
		overflowItems.clear();

		for (ToolbarItem item : items) {
			if (item.getId() == R.id.toolbar_delete) {
				shownItems.add(item);
			} else if (item.getId() == R.id.toolbar_check_all) {
				shownItems.add(item);
			} else {
				overflowItems.add(item);
			}
		}

		return null;
	}

	/**
	 * Only VISIBLE counts, so INVISIBLE and GONE items are left out of both the bar and the popup.
	 */
	protected ArrayList<ToolbarItem> getVisibleItems() {
		ArrayList<ToolbarItem> items = new ArrayList<ToolbarItem>();
		for (ToolbarItem item : allItems) {
			if (item.getVisibility() == View.VISIBLE) {
				items.add(item);
			}
		}
		return items;
	}

	/**
	 * Sets the right margin in dp: 6 when this item is the last one before the more button,
	 * otherwise 20 when DeviceUtils.isKoreaLocale() is true and 16 when it is not.
	 */
	protected void addFirstItemView(ToolbarItem item, boolean isLast, boolean hasMoreButton) {
		if (hasMoreButton && isLast) {
			addItemView(item, 6);
		} else {
			if (DeviceUtils.isKoreaLocale()) {
				addItemView(item, 20);
			} else {
				addItemView(item, 16);
			}
		}
	}

	/**
	 * Follows the same rule as addFirstItemView, except that the margin when the Korea locale
	 * check is false is 17 dp.
	 */
	protected void addSecondItemView(ToolbarItem item, boolean isLast, boolean hasMoreButton) {
		if (hasMoreButton && isLast) {
			addItemView(item, 6);
		} else {
			if (DeviceUtils.isKoreaLocale()) {
				addItemView(item, 20);
			} else {
				addItemView(item, 17);
			}
		}
	}

	/**
	 * Configures one item and appends it. rightPadding is in dp and becomes the item's right
	 * margin, not its padding.
	 */
	protected void addItemView(ToolbarItem item, int rightPadding) {
		// Sends the item's clicks to onClick, which handles both the debounce and the more button.
		item.setOnClickListener(this);

		// Under the Korea locale, items show text (the TEXT mode on the read toolbar, TEXT_WHITE
		// elsewhere); otherwise they show images.
		if (DeviceUtils.isKoreaLocale()) {
			if (toolbarType == TOOLBAR_TYPE_READ) {
				item.setMode(ToolbarItem.ToolbarItemMode.TEXT);
			} else {
				item.setMode(ToolbarItem.ToolbarItemMode.TEXT_WHITE);
			}
		} else {
			item.setMode(ToolbarItem.ToolbarItemMode.IMAGE);
		}

		if (item.getDescriptionResId() > 0) {
			item.setContentDescription(getContext().getResources().getString(item.getDescriptionResId()));
		}

		// Applies the circle ripple only on SDK versions above 15.
		if (DeviceUtils.getSDKVersion() > 15)
			UIUtils.setCircleRippleEfect(getContext(), item, true);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER;

		int rightMargin = UIUtils.convertDipToPx(getContext(), rightPadding);
		params.setMargins(0, 0, rightMargin, 0);
		item.setLayoutParams(params);
		item.setMinimumWidth(itemMinSize);
		item.setMinimumHeight(itemMinSize);
		item.setGravity(Gravity.CENTER);
		item.getTextView().setTextSize(16f);

		// Index -1 appends the item at the end. With preventRequestLayout true, the add does not
		// request a new layout, which matters because makeView runs from inside onMeasure.
		addViewInLayout(item, -1, params, true);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// the item views are rebuilt on every measure pass
		updateItems(null);

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * A more-button click opens a new popup and logs a click event. Every other click is forwarded
	 * to clickListener through a debounce.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {

			if (view.getId() == R.id.toolbar_addition || view.getId() == R.id.toolbar_addition_black) {
				popup = new CustomPopup(getContext());
				popup.showPopupWindow(view, anchorView, overflowItems, clickListener);

				String preScreen = "CustomToolbar";

				// The tracked screen name is the host activity's simple class name, or
				// CustomToolbar for any other context.
				if (view.getContext() instanceof BaseFragmentActivity) {
					preScreen = ((BaseFragmentActivity) view.getContext()).getClass().getSimpleName();
				}

				if (view.getId() == R.id.toolbar_addition_black) {
					TrackedLogManager.sendClick("MAIN_MANGO", preScreen, "toolbar moreRead");
				} else {
					TrackedLogManager.sendClick("MAIN_MANGO", preScreen, "toolbar moreList");
				}
				return;
			}

			// ignore clicks that follow the previous one within 100 ms
			long clickTime = new Date().getTime();
			// Nothing is forwarded or recorded when no listener is set. lastClickTime is static,
			// so the 100 ms window spans all toolbars, and it moves only on accepted clicks: with
			// clicks at 1000 and 1080 ms the second is dropped, while one at 1101 passes.
			if (clickListener != null) {
				if (lastClickTime == 0l || clickTime - lastClickTime > 100) {
					lastClickTime = clickTime;
					clickListener.onClick(view);
				}
			}
		}
	}

	public boolean isPopupShowing() {
		return popup != null && popup.isShowing();
	}

	public void closePopup() {
		if (isPopupShowing()) {
			popup.dismiss();
		}
	}

	/**
	 * A null list keeps the current items and only rebuilds.
	 */
	public void updateItems(ArrayList<ToolbarItem> items) {
		if (items != null) {
			setAllItems(items);
		}

		makeView();
	}

	@Override
	public void removeAllViews() {
		super.removeAllViews();

	}

	/**
	 * Changes one item's visibility and rebuilds. An unknown id leaves the items unchanged but
	 * still triggers a rebuild.
	 */
	public void setVisibility(int id, int visibility) {
		ToolbarItem toolItem = getItemByActionId(id);
		if (toolItem != null) {
			toolItem.setVisibility(visibility);
		}

		updateItems(null);
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
	}

	public void setAnchor(View v) {
		anchorView = v;
	}

	/**
	 * Zero means no click has been accepted yet, so the first click always passes.
	 */
	private static long lastClickTime;

}
