/*
 * Builds and shows a drop-down popup menu of text rows, one per toolbar item, under an anchor
 * view. The window and its content layout are created once in the constructor and reused. Each
 * showPopupWindow call clears the rows, rebuilds them, sizes the window from the item count and
 * shows it, and tapping a row calls the given listener and then dismisses the popup.
 */
package net.daum.android.solmail.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import java.util.ArrayList;

import net.daum.android.solmail.R;
import net.daum.android.solmail.util.UIUtils;

public class CustomPopup {

	LinearLayout popupView;
	LinearLayout contentLayout;
	PopupWindow popupWindow;
	Context context;

	private int popupWidth;
	private int itemHeight;

	public CustomPopup(Context context) {
		this.context = context;

		popupWidth = UIUtils.convertDipToPx(this.context, 190);
		itemHeight = UIUtils.convertDipToPx(this.context, 48.0F);

		popupView = (LinearLayout) MailLayoutInflater.inflate(this.context, R.layout.toolbar_popup, null);
		contentLayout = (LinearLayout) popupView.findViewById(R.id.toolbar_popup_content);

		// Creating the PopupWindow
		if (popupWindow == null) {
			popupWindow = new PopupWindow(popupView);
			// A background drawable combined with outside-touchable and focusable lets a tap
			// outside the window, or the back key, dismiss it.
			popupWindow.setBackgroundDrawable(new ColorDrawable());
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true);
		}
	}

	public void showPopupWindow(View parent, View anchor, ArrayList<ToolbarItem> items,
			View.OnClickListener onItemClickListener) {
		if (popupWindow != null) {
			contentLayout.removeAllViews();
		}

		for (ToolbarItem item : items) {
			// Each ToolbarItem is detached from its current parent. The popup then shows a new row
			// copied from the item, not the item view itself.
			ViewGroup vg = (ViewGroup) item.getParent();
			if (vg != null) {
				vg.removeView(item);
			}
			addItemView(item, onItemClickListener);
		}

		// Base padding is 35dp. A single item uses 40dp when getScreenDensityType returns 101, and
		// 20dp otherwise.
		int padding = UIUtils.convertDipToPx(context, 35);

		// 아이템이 한개 일때 패딩 값 변경
		if (items.size() == 1) {
			if (101 == UIUtils.getScreenDensityType(context)) {
				padding = UIUtils.convertDipToPx(context, 40);
			} else {
				padding = UIUtils.convertDipToPx(context, 20);
			}

			// The single-item layout params set on contentLayout stay in place for later calls
			// with more items.
			if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.WRAP_CONTENT);
				int margin = UIUtils.convertDipToPx(context, 12);
				params.setMargins(margin, 0, margin, 0);
				contentLayout.setLayoutParams(params);
			} else {
				android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				int margin = UIUtils.convertDipToPx(context, 12);
				params.setMargins(margin, UIUtils.convertDipToPx(context, 6), margin, 0);
				contentLayout.setLayoutParams(params);
			}
		}

		// Example at density 1: 3 items give 35 + 3 * 48 = 179 px. In landscape the cap is 35 +
		// 170 = 205, so 4 items (227) are cut to 205.
		int popupHeight = padding + (itemHeight * items.size());

		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			int maxHeight = padding + UIUtils.convertDipToPx(context, 170);
			popupHeight = (popupHeight > maxHeight) ? maxHeight : popupHeight;
		}

		// The update call after showing applies the fixed 190dp width and the computed height.
		popupWindow.showAsDropDown(anchor);
		popupWindow.update(popupWidth, popupHeight);
	}

	protected void addItemView(ToolbarItem item, View.OnClickListener onClickListener) {
		ToolbarPopupTextItem toolbarPopupTextItem = (ToolbarPopupTextItem) MailLayoutInflater.inflate(context,
				R.layout.toolbar_popup_text_item, null);
		// The row copies text, content description and id from the toolbar item, so the listener
		// can tell rows apart by view id.
		toolbarPopupTextItem.getTextView().setText(item.getTextResId());
		toolbarPopupTextItem.getTextView().setContentDescription(
				context.getResources().getString(item.getDescriptionResId()));
		toolbarPopupTextItem.setId(item.getId());

		toolbarPopupTextItem.setOnClickListener(view -> {
			performItemClick(onClickListener, view);
		});

		contentLayout.addView(toolbarPopupTextItem);
	}

	private void performItemClick(View.OnClickListener onClickListener, View view) {
		// The listener runs before the popup is dismissed.
		onClickListener.onClick(view);
		popupWindow.dismiss();
	}

	public boolean isShowing() {
		if (popupWindow != null && popupWindow.isShowing()) {
			return true;
		}

		return false;
	}

	public void dismiss() {
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
	}
}
