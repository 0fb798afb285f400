/*
 * Keeps the recipient bubbles of one address field: a list of address items, a set of their emails
 * that rejects duplicates, and one WriteBubble view per item inside a RelativeLayout that also
 * holds the text input. Adding or removing an item changes the list, the set and the layout
 * together, and then calls arrange, which places every bubble and the input left to right,
 * wrapping to new lines. The layout's first children are the bubbles, in list order, so a list
 * index is also a child index. A bubble tap opens a delete popup, a suggestion tap adds addresses,
 * and the delete key on an empty input removes the last bubble.
 */
package net.daum.android.solmail.activity.write;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Point;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import net.daum.android.solmail.R;
import net.daum.android.solmail.address.BubbleAddressItem;
import net.daum.android.solmail.address.SolAddressManager;
import net.daum.android.solmail.address.base.AddressItem;
import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.util.SStringUtils;
import net.daum.android.solmail.util.UIUtils;
import net.daum.android.solmail.widget.MailSnackbar;
import net.daum.android.solmail.widget.NewMailDialog;
import net.daum.android.solmail.widget.WriteBubble;

import org.apache.commons.lang.StringUtils;

public class BubbleHandler {

	/**
	 * The text input. It may be null, and every use outside the key listener checks for that.
	 */
	protected AutoCompleteTextView currentEditText;

	protected RelativeLayout currentLayout;

	protected Context context;

	protected Activity activity;

	/**
	 * Running cursor for arrange: x is the left offset of the next child and y is the top of the
	 * current line. It is reset on every call.
	 */
	protected Point pos = new Point(0, 0);

	/**
	 * Emails of the items in list. Set.add returning false is the duplicate test, so two items
	 * count as duplicates only when their email strings are equal.
	 */
	protected HashSet<String> checkDuplicate;

	/**
	 * When true, the first line keeps 110dp free on the right instead of 45dp.
	 */
	private boolean toFieldMode;

	protected List<AddressItem> list;

	/**
	 * The line count from the last child arrange placed. It starts at 1, so the listener is only
	 * called once the bubbles reach another line.
	 */
	private int lineNumber = 1;

	/**
	 * Set only by setChanged, from user taps in the popup or the suggestion list, and never
	 * cleared here. Items added directly by code do not set it.
	 */
	private boolean changed;
	
	protected OnSuggestItemClickListener onSuggestItemClickListener;

	protected OnLineChangedListener onLineChangedListener;

	protected OnBubbleClickListener onBubbleClickListener;

	/**
	 * Kept so configurationChanged can close the popup.
	 */
	protected AlertDialog dialog;

	public BubbleHandler(Context context, Activity actiivity, RelativeLayout currentLayout,
			AutoCompleteTextView editText) {
		this.context = context;
		this.activity = actiivity;
		this.currentLayout = currentLayout;
		this.currentEditText = editText;
		toFieldMode = false;
		list = new ArrayList<AddressItem>();
		checkDuplicate = new HashSet<String>();
	}

	public BubbleHandler(Context context, Activity actiivity, RelativeLayout currentLayout,
			AutoCompleteTextView editText, boolean toFieldMode) {
		this.context = context;
		this.activity = actiivity;
		this.currentLayout = currentLayout;
		this.currentEditText = editText;
		this.toFieldMode = toFieldMode;
		list = new ArrayList<AddressItem>();
		checkDuplicate = new HashSet<String>();
	}

	/**
	 * 입력된 text로 버블을 만든다. 공백뿐인 text는 무시한다.
	 * 
	 * @param text
	 */
	public void makeBubble(CharSequence text) {
		// Trimming is used only for the blank check. The bubble keeps the text exactly as typed.
		if (StringUtils.isEmpty(text.toString().trim())) {
			return;
		}
		// The same text is both the name and the email, so the duplicate key is the raw text.
		addAddressItem(new BubbleAddressItem(text.toString(), text.toString()));
	}

	/**
	 * AddressItem을 추가하고 bubbleHandler 내의 bubble목록을 재조정.
	 * 
	 * @param item
	 */
	public boolean addAddressItem(AddressItem item) {
		boolean add = checkDuplicate.add(item.getEmail());
		if (add) {
			list.add(item);
			WriteBubble bubble = item.createBubble(context, false, true);
			bubble.setClickable(true);
			bubble.setOnClickListener(bubbleClickListener);
			// Index list.size() - 1 puts the new bubble after the earlier bubbles and before the
			// input. For example, with two bubbles and the input at index 2, the third bubble
			// takes index 2 and the input moves to 3. This keeps child index equal to list index.
			currentLayout.addView(bubble, list.size() - 1);
			if (currentEditText != null) { 
				currentEditText.setText("");
			}
			
			arrange();
		} else {
			LogUtils.d("BubbleHandler", "[addAddressItem] FAIL - duplicate!! item : " +
					LogUtils.getMaskedEmail(item.getEmail()));
			 // A duplicate adds no view and changes no state. It only shows a snackbar and returns
			 // false.
			 MailSnackbar.getInstance().snackbar(activity, R.string.write_duplicate_to_address, null, 0, null);
		}
		return add;
	}

	/**
	 * AddressItem 리스트 전체를 추가 / 중복검사해서 추가한다.
	 * 
	 * @param addressList
	 */
	public void addAddressItem(List<AddressItem> addressList) {
		// Each item is checked on its own, so every duplicate shows its own snackbar.
		for (AddressItem item : addressList) {
			addAddressItem(item);
		}
	}

	/**
	 * 해당 아이템의 버블을 제거하고 리스트를 재조정
	 * 
	 * @param item
	 */
	public void removeAddressItem(AddressItem item) {
		// indexOf matches by equals. Because children mirror the list, the child at that index is
		// this item's bubble.
		int index = list.indexOf(item);
		if (index >= 0) {
			View v = currentLayout.getChildAt(index);
			currentLayout.removeView(v);
			list.remove(index);
			checkDuplicate.remove(item.getEmail());
		}
		// Runs even when the item was not found.
		arrange();
	}

	/**
	 * 모든 버블을 제거하고 리스트를 비운다.
	 */
	public void removeAllAddressItem() {
		// Walks backwards so that removing a child does not shift the indices still to be visited.
		// Only bubbles are removed and the input stays.
		for (int i = currentLayout.getChildCount() - 1; i >= 0; i--) {
			View v = currentLayout.getChildAt(i);
			if (v instanceof WriteBubble) {
				currentLayout.removeView(v);
			}
		}
		list.clear();
		checkDuplicate.clear();
		arrange();
	}

	/**
	 * To, CC, BCC의 EditTextBubble을 조정한다. 텍스트와 버블의 길이에 따라 줄을 만들거나 뿌려준다.
	 */
	public void arrange() {
		// Worked example at density 1 on a 360px screen: the container is 360 - 85 = 275. The
		// first line is 230 wide, or 165 in to-field mode, and later lines are 261 wide. In
		// to-field mode, a 100px bubble at x = 150 gives 250 >= 165, so it moves to x = 0, y = 32
		// (26 + 6).
		int count = currentLayout.getChildCount();

		int gap = UIUtils.convertDipToPx(context, BUBBLE_MARGIN_LEFT_DP);
		int verticalGap = UIUtils.convertDipToPx(context, BUBBLE_VERTICAL_GAP_DP);
		// Every line is assumed to be 26dp tall.
		int bubbleVerticalSize = UIUtils.convertDipToPx(context, 26.0F);
		int firstLine = UIUtils.convertDipToPx(context, BUBBLE_MARGIN_TOP_DP);
		int containWidth = UIUtils.convertDipToPx(context, TO_FIRST_LINE_MARGIN_RIGHT_DP);
		int firsetLineWidth = UIUtils.convertDipToPx(context, FIRST_LINE_MARGIN_RIGHT_DP);
		int defaultLineWidth = UIUtils.convertDipToPx(context, DEFAULT_LINE_MARGIN_RIGHT_DP);

		// The top margin is 0dp, so the first line is recognised by pos.y equal to firstLine.
		pos = new Point(0, firstLine);
		int containerWidth = getContainerWidth() - UIUtils.convertDipToPx(context, FIRST_LINE_MARGIN_LEFT_DP);

		for (int i = 0; i < count; i++) {
			View v = (View) currentLayout.getChildAt(i);

			if (v instanceof WriteBubble || v instanceof EditText) {
				// pos value 변수 초기화
				int lineWidth = 0;
				int leftX = 0;
				int topY = 0;

				// 첫 줄과 이후 줄의 오른쪽 여백값이 다르다
				if (firstLine == pos.y) {
					lineWidth = toFieldMode ? (containerWidth - containWidth) : (containerWidth - firsetLineWidth);
				} else {
					lineWidth = containerWidth - defaultLineWidth;
				}

				// Uses the size from the last measure pass. A view that has not been measured yet
				// counts as 0 wide.
				int childWidth = v.getMeasuredWidth();
				if (pos.x + childWidth >= lineWidth) {
					pos.x = 0;
					pos.y += (bubbleVerticalSize + verticalGap);
				} 
				leftX = pos.x;
				topY = pos.y;

				if (v instanceof WriteBubble) {
					// Reuses the bubble's existing params, which must be RelativeLayout params for
					// this cast to succeed.
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
					params.leftMargin = leftX;
					params.topMargin = topY;
					params.width = v.getMeasuredWidth();
					params.height = v.getMeasuredHeight();
					v.setLayoutParams(params);
				} else if (v instanceof EditText) {

					int editTextMinWidth = UIUtils.convertDipToPx(context, EDIT_TEXT_MIN_DP);
					int editTextMaxWidth = UIUtils.convertDipToPx(context, EDIT_TEXT_MAX_DP);
					int editTextLeftMargin = UIUtils.convertDipToPx(context, BUBBLE_MARGIN_LEFT_DP);

					// The input may grow only to the space left on its line after its left
					// position and 6dp. For example, lineWidth 261 and pos.x 200 give 55, which
					// lowers the 150dp cap to 55.
					int maxWidth = lineWidth - (pos.x + editTextLeftMargin);
					if (editTextMaxWidth >= maxWidth) {
						editTextMaxWidth = maxWidth;
					}

					// Fresh WRAP_CONTENT params let the input's width follow the min and max set
					// below.
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					params.leftMargin = leftX;
					params.topMargin = topY;

					EditText et = (EditText) v;
					et.setMinWidth(editTextMinWidth);
					et.setMaxWidth(editTextMaxWidth);
					v.setLayoutParams(params);
				}
				// Advances by the measured width plus the 6dp gap.
				pos.x += (childWidth + gap);
				int line = pos.y / (bubbleVerticalSize + verticalGap) + 1;
				if (line != lineNumber && onLineChangedListener != null) {
					onLineChangedListener.setOnLineChanged(line);
				}
				lineNumber = line;
				// Makes the new margins take effect.
				v.requestLayout();
			}
		}
	}

	/**
	 * 버블들의 컨테이너 크기를 전달
	 * 
	 * @return
	 */
	public int getContainerWidth() {
		// Uses the full screen width, not the layout's own width.
		return UIUtils.ScreenSizeToPx(context).x;
	}

	/**
	 * Bubble 클릭 리스너
	 */
	public View.OnClickListener bubbleClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final WriteBubble bubble = (WriteBubble) v;
			// The bubble stays in mode 2 while the popup is open. The dismiss listener sets it
			// back to mode 1.
			bubble.setMode(2);
			final int[] location = new int[2];
			// The bubble's window position is passed to the popup so the popup can be placed next
			// to it.
			bubble.getLocationInWindow(location);
			
			dialog = new NewMailDialog.Builder(context).setRecipient(bubble.getItem().getName(),
					bubble.getItem().getEmail()).setOnCloseButtonListener(new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The close button removes the item, marks the field changed and tells the
					// listener. Dismissing afterwards also runs the mode reset below.
					AddressItem item = bubble.getItem();
					if (item != null) {
						setChanged();
						removeAddressItem(item);
						if (onBubbleClickListener != null) {
							LogUtils.d("TEST", "------- BUBBLE clicked!!!!" + " which : " + which + ", item : "
									+ LogUtils.getMaskedEmail(item.getEmail()));
							onBubbleClickListener.setOnBubbleClick(item);
						}
					}
					dialog.dismiss();
				}
			}).setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					bubble.setMode(1);
				}
			}).setLocation(location).createDeleteBubblePopup();
			dialog.show();
		}
	};

	/**
	 * suggest item 클릭 시 입력창을 비우고 해당 주소(그룹이면 그룹의 주소 전체)를 버블로 추가한다.
	 */
	public AdapterView.OnItemClickListener suggestItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (view == null) {
				return;
			}
			// Each suggestion row carries its AddressItem as the view tag. Rows without one are
			// ignored.
			AddressItem item = (AddressItem) view.getTag();
			if(item == null) {
				return;
			}
			setChanged();
			if(currentEditText != null) {
				// The listener gets the input before its text is cleared.
				onSuggestItemClickListener.onSuggestItemClick(currentEditText);
				currentEditText.setText("");
			}
			if (item.isGroup()) {
				// A group is expanded into its member addresses, and each member passes its own
				// duplicate check.
				for (AddressItem i : SolAddressManager.getInstance().getGroupList(item)) {
					addAddressItem(i);
				}
			} else {
				addAddressItem(item);
			}
		}
	};

	/**
	 * 입력창이 비어 있을 때 삭제키를 누르면 마지막 버블이 삭제되도록 한다.
	 */
	public View.OnKeyListener suggestOnKeyListener = new View.OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Acts only on key down of DEL, with an empty input and at least one bubble. The last
			// bubble is removed and changed is not set.
			if (event.getAction() == KeyEvent.ACTION_DOWN && KeyEvent.KEYCODE_DEL == keyCode
					&& SStringUtils.isEmpty(currentEditText.getText().toString()) && list.size() > 0) {
				AddressItem item = list.get(list.size() - 1);
				removeAddressItem(item);
			}
			// Returning false lets the field handle the key as well.
			return false;
		}
	};

	public boolean isChanged() {
		return changed;
	}
	
	public void setChanged() {
		changed = true;
	}
	
	/**
	 * Returns the live list. Changes made through it skip checkDuplicate and the bubble views.
	 */
	public List<AddressItem> getAddressList() {
		return list;
	}

	public void setOnSuggestItemClickListener(OnSuggestItemClickListener onSuggestItemClickListener) {
		this.onSuggestItemClickListener = onSuggestItemClickListener;
	}
	
	public void setOnLineChangedListener(OnLineChangedListener onLineChangedListener) {
		this.onLineChangedListener = onLineChangedListener;
	}
	
	public void setOnBubbleClickListener(OnBubbleClickListener onBubbleClickListener) {
		this.onBubbleClickListener = onBubbleClickListener;
	}
	
	/**
	 * Closes an open popup, since its position was taken from the old window layout.
	 */
	public void configurationChanged(Configuration newConfig) {
		if (dialog!=null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
	
	public boolean hasItem() {
		return list.size() > 0;
	}
	
	/**
	 * Sizes in dp, turned into pixels by UIUtils each time arrange runs.
	 */
	protected static final float BUBBLE_MARGIN_LEFT_DP = 6f;
	protected static final float BUBBLE_MARGIN_TOP_DP = 0f;
	protected static final float BUBBLE_VERTICAL_GAP_DP = 6f;
	protected static final int TO_FIRST_LINE_MARGIN_RIGHT_DP = 110;
	protected static final int FIRST_LINE_MARGIN_RIGHT_DP = 45;;
	protected static final int FIRST_LINE_MARGIN_LEFT_DP = 85;
	protected static final int DEFAULT_LINE_MARGIN_RIGHT_DP = 14;
	protected static final int EDIT_TEXT_MIN_DP = 50;
	protected static final int EDIT_TEXT_MAX_DP = 150;
	
	public static interface OnSuggestItemClickListener {
		public void onSuggestItemClick(AutoCompleteTextView autoCompleteTextView);
	}
	
	public static interface OnLineChangedListener {
		public void setOnLineChanged(int newConfig);
	}
	
	public static interface OnBubbleClickListener {
		public void setOnBubbleClick(AddressItem item);
	}
}
