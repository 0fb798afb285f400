/*
 * Lays out address items as wrapped rows of bubble views inside a RelativeLayout, and shows a hint
 * text while the list is empty. Adding an item appends it to list and inserts its bubble ahead of
 * the other children, so each item's list index equals its bubble's child index, which
 * removeAddressItem relies on. arrange places each bubble by setting its left and top margins,
 * wrapping to a new row at the right edge, and it runs at the start of every onMeasure. Bubble
 * clicks go to the listener given to setOnClickListener, and long clicks copy the address's email
 * to the clipboard.
 */
package net.daum.android.solmail.widget;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.daum.android.solmail.R;
import net.daum.android.solmail.address.base.AddressItem;
import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.util.UIUtils;

public class BubbleView extends RelativeLayout implements View.OnClickListener {

	private final static String TAG = "BubbleView";

	/**
	 * Receives the new row count whenever arrange finds it differs from the last count it saw;
	 * this can fire more than once during one arrange.
	 */
	public interface OnChangeNumberOfLines {
		public void onChange(int numberOfLine);
	}

	protected final static float BUBBLE_MARGIN_TOP_DP = 3;
	protected final static float BUBBLE_MARGIN_BOTTOM_DP = 3;
	protected final static float BUBBLE_MARGIN_LEFT_DP = 5;
	protected final static float BUBBLE_VERTICAL_GAP_DP = 6;

	protected OnChangeNumberOfLines onChangeNumberOfLinesListener;
	protected List<AddressItem> list;
	protected Point pos = new Point(0, 0);
	protected OnClickListener onClickListener;

	private int numberOfLines = 1;
	private int defaultMarginRight = 0;
	private int firstMarginRight = 0;
	private int defaultMarginLeft = 0;
	private int firstMarginLeft = 0;

	protected boolean singleLine = false;

	protected TextView hintTextView;
	private String hint = "";
	protected boolean isInitialized = false;

	public BubbleView(Context context) {
		super(context);
		initialize();
	}

	public BubbleView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Reads the first six BubbleView styleable attributes by position. A first-row margin of
		// zero, whether absent or set to zero, takes the matching default margin. The one-argument
		// constructor skips this step, so every margin stays zero and the hint stays empty.
		if (attrs != null) {
			TypedArray bubbleView = context.obtainStyledAttributes(attrs, R.styleable.BubbleView);

			defaultMarginLeft = bubbleView.getDimensionPixelOffset(0, 0);
			defaultMarginRight = bubbleView.getDimensionPixelOffset(1, 0);
			firstMarginLeft = bubbleView.getDimensionPixelOffset(2, 0);
			firstMarginRight = bubbleView.getDimensionPixelOffset(3, 0);
			singleLine = bubbleView.getBoolean(5, false);
			hint = bubbleView.getString(4);

			if (firstMarginLeft == 0) {
				firstMarginLeft = defaultMarginLeft;
			}

			if (firstMarginRight == 0) {
				firstMarginRight = defaultMarginRight;
			}

			bubbleView.recycle();
		}

		initialize();
	}

	protected void initialize() {
		this.list = new ArrayList<AddressItem>();

		// hint textview
		hintTextView = new TextView(getContext());

		// The hint spans the full width, is vertically centered and is inset 12dp from the left.
		RelativeLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		layoutParams.setMargins(UIUtils.convertDipToPx(getContext(), 12), 0, 0, 0);
		hintTextView.setLayoutParams(layoutParams);
		// The text appearance style is skipped in the layout editor preview.
		if (!isInEditMode()) {
			hintTextView.setTextAppearance(getContext(), R.style.BubbleView_HintTextView);
		}
		hintTextView.setText(hint);
		// The hint is the first child at this point, but each addAddressItem inserts its bubble
		// ahead of it, so it ends up after all bubbles.
		addView(hintTextView);

		isInitialized = true;
	}

	public List<AddressItem> getAddressList() {
		return list;
	}

	public void arrange() {
		if (list.size() == 0) {
			hintTextView.setVisibility(View.VISIBLE);
		} else {
			hintTextView.setVisibility(View.GONE);
		}

		int count = getChildCount();
		int bubbleMarginLeft = UIUtils.convertDipToPx(getContext(), BUBBLE_MARGIN_LEFT_DP);
		int bubbleVerticalGap = UIUtils.convertDipToPx(getContext(), BUBBLE_VERTICAL_GAP_DP);
		int bubbleHeight = UIUtils.convertDipToPx(getContext(), 26.0F);
		int bubbleMarginTop = UIUtils.convertDipToPx(getContext(), BUBBLE_MARGIN_TOP_DP);

		// The first row starts at firstMarginLeft and later rows at defaultMarginLeft. Each later
		// row moves down by a fixed 26dp bubble height plus the 6dp gap, whatever the bubble's
		// real height.
		pos = new Point(firstMarginLeft, bubbleMarginTop);
		int offsetX = getContainerWidth();
		LogUtils.v("Bubble", "offsetX:" + offsetX);

		for (int i = 0; i < count; i++) {
			View v = getChildAt(i);

			if (!(v instanceof Bubble)) {
				continue;
			}

			int viewOffsetX = 0;
			// A bubble is on the first row while pos.y still equals bubbleMarginTop, and only that
			// row uses firstMarginRight as its right limit.
			if (bubbleMarginTop != pos.y) {
				viewOffsetX = offsetX - defaultMarginRight;
			} else {
				viewOffsetX = offsetX - firstMarginRight;
			}

			// This is the width from the last measure pass, so a bubble that has not been measured
			// yet counts as zero wide.
			int vWidth = v.getMeasuredWidth();
			// Example: a width of 300 with firstMarginRight 40 gives a limit of 260. A bubble at x
			// 115 with width 150 reaches 265 >= 260, so it moves to defaultMarginLeft on the next
			// row. A bubble wider than a whole row is still placed after the wrap.
			if (pos.x + vWidth >= viewOffsetX) {
				pos.x = defaultMarginLeft;
				pos.y += bubbleHeight + bubbleVerticalGap;
			}

			int leftMargin = pos.x;
			int topMargin = pos.y;

			LayoutParams params = (LayoutParams) v.getLayoutParams();
			params.leftMargin = leftMargin;
			params.topMargin = topMargin;
			// Pins the layout size to the measured size so the RelativeLayout keeps each bubble at
			// the size used for wrapping.
			params.width = v.getMeasuredWidth();
			params.height = v.getMeasuredHeight();

			v.setLayoutParams(params);
			// The next bubble starts after this one plus 5dp of spacing.
			pos.x += vWidth + bubbleMarginLeft;

			// At 1x density the second row's y is 3+26+6=35, so (35-3)/(26+6)+1=2. The listener fires only
			// when the count differs from the last one.
			int lines = ((pos.y - bubbleMarginTop) / (bubbleHeight + bubbleVerticalGap)) + 1;
			if (lines != this.numberOfLines && onChangeNumberOfLinesListener != null) {
				onChangeNumberOfLinesListener.onChange(lines);
			}
			this.numberOfLines = lines;

			v.requestLayout();
		}
	}

	public void removeAddressItem(AddressItem item) {
		// This relies on bubbles sitting at child indexes 0..n-1 in list order. An item not in the
		// list (indexOf returns -1) is ignored.
		int index = list.indexOf(item);
		if (index >= 0) {
			View view = getChildAt(index);
			removeView(view);
			list.remove(index);
		}
	}

	protected boolean checkExistAddressItem(AddressItem item) {
		// Membership uses AddressItem equality through indexOf, so adding an equal item again is
		// silently ignored.
		return (list.indexOf(item) >= 0);
	}

	public void addAddressItem(AddressItem item) {
		addAddressItem(item, false, true, false);
	}

	public void addAddressItem(List<AddressItem> itemList) {
		for (final AddressItem item : itemList) {
			addAddressItem(item, false, true, false);
		}
	}

	/**
	 * The two shorter overloads call this with an enabled, unselected bubble and no profile photo.
	 */
	public void addAddressItem(AddressItem item, boolean selected, boolean enabled, boolean isProfilePhotoVisible) {

		if (checkExistAddressItem(item)) {
			return;
		}

		list.add(item);

		Bubble bubble = item.createBubble(getContext(), selected, enabled, isProfilePhotoVisible);
		bubble.setClickable(true);
		bubble.setOnClickListener(BubbleView.this);
		// Copies the item's email as plain text to the system clipboard and shows a toast.
		// Returning true consumes the long click, so no click follows it.
		bubble.setOnLongClickListener(v -> {
			ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clip = ClipData.newPlainText("email", item.getEmail());
			cm.setPrimaryClip(clip);
			MailToast.makeText(R.string.copy_clipboard).show();
			return true;
		});

		// Inserting at list.size() - 1 keeps bubbles in list order ahead of the hint. arrange is
		// not called here: addView requests a layout, and onMeasure then runs arrange.
		addView(bubble, list.size() - 1);
	}

	public void removeAllAddressItem() {
		int count = getChildCount();
		// Walks backwards so that removing a child does not shift children still to be visited.
		// Only Bubble views are removed and the hint stays; arrange then makes the hint visible.
		for (int i = count - 1; i >= 0; i--) {
			View v = getChildAt(i);
			if (v instanceof Bubble) {
				removeView(v);
			}
		}
		list.clear();
		arrange();
	}
	
	@Override
	public void onClick(View v) {
		// Forwards each bubble's click to the stored listener, passing the bubble as the view.
		if ((onClickListener != null) && (onClickListener instanceof OnClickListener)) {
			onClickListener.onClick(v);
		}
	}

	public void setOnChangeNumberOfLinesListener(OnChangeNumberOfLines onChangeNumberOfLinesListener) {
		this.onChangeNumberOfLinesListener = onChangeNumberOfLinesListener;
	}

	public OnChangeNumberOfLines getOnChangeNumberOfLinesListener() {
		return onChangeNumberOfLinesListener;
	}

	public void setHint(String hint) {
		this.hint = hint;
		this.hintTextView.setText(hint);
	}

	public String getHint() {
		return this.hint;
	}

	public void setDefaultMarginRight(int defaultMarginRight) {
		this.defaultMarginRight = defaultMarginRight;
	}

	public int getDefaultMarginRight() {
		return this.defaultMarginRight;
	}

	public void setFirstMarginRight(int firstMarginRight) {
		this.firstMarginRight = firstMarginRight;
	}

	public int getFirstMarginRight() {
		return this.firstMarginRight;
	}

	public void setDefaultMarginLeft(int defaultMarginLeft) {
		this.defaultMarginLeft = defaultMarginLeft;
	}

	public int getDefaultMarginLeft() {
		return this.defaultMarginLeft;
	}

	public void setFirstMarginLeft(int firstMarginLeft) {
		this.firstMarginLeft = firstMarginLeft;
	}

	public int getFirstMarginLeft() {
		return this.firstMarginLeft;
	}

	protected void setNumberOfLines(int numberOfLines) {
		this.numberOfLines = numberOfLines;
	}

	public int getNumberOfLines() {
		return numberOfLines;
	}

	public OnClickListener getOnClickListener() {
		return onClickListener;
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		this.onClickListener = l;
	}

	public int getContainerWidth() {
		// The width comes from this view's measured width, then the parent's, then the screen
		// width. The parent must be a ViewGroup.
		ViewGroup parent = (ViewGroup) this.getParent();
		int result = this.getMeasuredWidth();

		if (result <= 0) {
			result = parent.getMeasuredWidth();
		}

		if (result <= 0) {
			// Neither this view nor its parent has been measured yet: fall back to the screen width.
			result = UIUtils.ScreenSizeToPx(getContext()).x;
		}

		return result;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// arrange runs before super measures, so the margins and sizes it sets are used in this
		// same pass.
		arrange();
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
