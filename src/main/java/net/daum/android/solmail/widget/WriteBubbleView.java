/*
 * Lays out one clickable WriteBubble per address item in rows that wrap to the container width,
 * and shows a hint line while no item is present. The list and the bubble children stay in the
 * same order. Each new bubble is inserted at the list's last index, ahead of the hint view, so
 * list index i and child index i refer to the same item. arrange runs from onMeasure, writes each
 * bubble's position into its RelativeLayout margins, and reports row-count changes. Bubble clicks
 * come to this view and are forwarded to the listener set through setOnClickListener.
 */
package net.daum.android.solmail.widget;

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
import net.daum.android.solmail.util.UIUtils;

/**
 *
 * 주소 아이템마다 클릭할 수 있는 WriteBubble을 만들어 여러 줄로 배치하는 뷰.
 *
 */
public class WriteBubbleView extends RelativeLayout implements View.OnClickListener {

	protected static final float BUBBLE_MARGIN_LEFT_DP = 5;
	protected static final float BUBBLE_VERTICAL_GAP_DP = 6;
	protected static final float BUBBLE_MARGIN_TOP_DP = 3;
	protected static final float BUBBLE_MARGIN_BOTTOM_DP = 3;

	/**
	 * Called from arrange only when the computed row count differs from the previous one.
	 */
	public static interface OnChangeNumberOfLines {
		public void onChange(int numberOfLines);
	}

	/**
	 * Holds the next free slot for a bubble while arrange walks the children; it is reset on each
	 * call.
	 */
	protected Point pos = new Point(0, 0);
	private int numberOfLines = 1;
	private int defaultMarginRight = 0;
	/**
	 * The first-row margins apply only to the row at the top margin; wrapped rows use the default
	 * margins.
	 */
	private int firstMarginRight = 0;
	private int defaultMarginLeft = 0;
	private int firstMarginLeft = 0;
	protected List<AddressItem> list;
	protected OnChangeNumberOfLines onChangeNumberOfLinesListener;
	protected boolean singleLine = false;

	private String hintText = "";
	protected OnClickListener onClickListener;

	protected boolean isInitialized = false;
	protected TextView hintTextView;

	public WriteBubbleView(Context context) {
		super(context);
		initialize();
	}

	public WriteBubbleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Styled values are read by index 0 to 5 of R.styleable.BubbleView. A first-row margin of
		// 0 falls back to the matching default margin.
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BubbleView);
			defaultMarginLeft = (int) a.getDimensionPixelOffset(0, 0);
			defaultMarginRight = (int) a.getDimensionPixelOffset(1, 0);
			firstMarginLeft = (int) a.getDimensionPixelOffset(2, 0);
			firstMarginRight = (int) a.getDimensionPixelOffset(3, 0);
			singleLine = (boolean) a.getBoolean(5, false);
			hintText = a.getString(4);
			if (firstMarginLeft == 0)
				firstMarginLeft = defaultMarginLeft;
			if (firstMarginRight == 0)
				firstMarginRight = defaultMarginRight;
			a.recycle();
		}
		initialize();
	}

	protected void initialize() {
		list = new ArrayList<AddressItem>();

		hintTextView = new TextView(getContext());
		LayoutParams hintTextPadding = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		hintTextPadding.addRule(RelativeLayout.CENTER_VERTICAL);
		hintTextPadding.setMargins(UIUtils.convertDipToPx(getContext(),12), 0, 0, 0);
		hintTextView.setLayoutParams(hintTextPadding);
		if (!isInEditMode()) hintTextView.setTextAppearance(getContext(), R.style.BubbleView_HintTextView);
		hintTextView.setText(hintText);
		// The hint view is added before any bubble, so bubbles later inserted at lower indices
		// push it to the end.
		addView(hintTextView);

		isInitialized = true;
	}

	public List<AddressItem> getAddressList() {
		return list;
	}

	public void arrange() {
		// The hint is visible only when there are no items.
		if (list.size() == 0) {
			hintTextView.setVisibility(View.VISIBLE);
		} else {
			hintTextView.setVisibility(View.GONE);
		}

		Context context = this.getContext();
		int child = this.getChildCount();
		int leftMargin = UIUtils.convertDipToPx(context, BUBBLE_MARGIN_LEFT_DP);
		int verticalGap = UIUtils.convertDipToPx(context, BUBBLE_VERTICAL_GAP_DP);
		int lineHeight = UIUtils.convertDipToPx(context, 26.0f);
		int marginTop = UIUtils.convertDipToPx(context, BUBBLE_MARGIN_TOP_DP);

		pos = new Point(firstMarginLeft, marginTop);

		int COMPAREWIDTH = this.getContainerWidth();
		for (int i = 0; i < child; i++) {
			View childView = getChildAt(i);
			if (childView instanceof WriteBubble) {
				// On the first row, where y is still the top margin, the right limit is the
				// container width minus firstMarginRight; later rows use defaultMarginRight.
				int margin = marginTop == pos.y ? COMPAREWIDTH - firstMarginRight : COMPAREWIDTH - defaultMarginRight;
				int width = childView.getMeasuredWidth();
				// A bubble that would reach the limit wraps to a new row at defaultMarginLeft. At
				// density 2 with a 720 px container, zero margins and 240 px bubbles, x goes 0,
				// 250, 500, and the third bubble wraps because 500 + 240 = 740 ≥ 720.
				if (pos.x + width >= margin) {
					pos.x = defaultMarginLeft;
					pos.y += (lineHeight + verticalGap);
				}

				int left = pos.x;
				int top = pos.y;

				// The position is stored in the RelativeLayout margins. Width and height are fixed
				// to the bubble's measured size, which WriteBubble sets in its own arrange.
				LayoutParams params = (LayoutParams) childView.getLayoutParams();
				params.leftMargin = left;
				params.topMargin = top;
				params.width = childView.getMeasuredWidth();
				params.height = childView.getMeasuredHeight();
				childView.setLayoutParams(params);

				pos.x += (width + leftMargin);
				// At density 2, marginTop is 6, lineHeight is 52 and the gap is 12. The second row
				// starts at y = 70, and (70 - 6) / 64 + 1 gives 2.
				int newNumberOfLines = ((pos.y - marginTop) / (lineHeight + verticalGap)) + 1;
				if (newNumberOfLines != numberOfLines && onChangeNumberOfLinesListener != null) {
					onChangeNumberOfLinesListener.onChange(newNumberOfLines);
				}
				numberOfLines = newNumberOfLines;

				childView.requestLayout();
			}
		}
	}

	/**
	 * Relies on the list index matching the child index. Nothing is re-arranged here; the removal
	 * requests a layout, and the resulting measure pass arranges.
	 */
	public void removeAddressItem(AddressItem item) {
		int index = list.indexOf(item);

		if (index >= 0) {
			View child = getChildAt(index);
			removeView(child);
			list.remove(index);
		}
	}

	/**
	 * Uses the item's equals through indexOf, so any equal item counts as already present.
	 */
	protected boolean checkExistAddressItem(AddressItem item) {
		int index = list.indexOf(item);
		if (index >= 0)
			return true;

		return false;
	}

	/**
	 * 선택되어진 주소(연락처/직접입력 리스트뷰에서 선택되어진 아이템)를 현재 리스트에 하나 추가한다.
	 * 
	 * @param item
	 *            추가할 아이템.
	 */
	public void addAddressItem(AddressItem item) {
		addAddressItem(item, false, true);
	}

	/**
	 * 선택되어진 주소(연락처/직접입력 리스트뷰에서 선택되어진 아이템)들을 현재 리스트에 추가한다.
	 * 
	 * @param items
	 *            추가할 아이템 목록.
	 */
	public void addAddressItem(List<AddressItem> items) {
		// Each item goes through the same duplicate check, with names only and validity checking
		// on.
		for (AddressItem item : items) {
			addAddressItem(item, false, true);
		}
	}

	/**
	 * WriteBubbleView에 아이템을 추가한다.
	 * 
	 * @param item
	 *            해당 아이템.
	 * @param useFullAddress
	 *            이름만을 보여줄 것인가 혹은 full address를 보여줄 것인가
	 * @param validCheck
	 *            사용자가 입력한 e-mail이 유효한지 체크 할 것인가.
	 */
	public void addAddressItem(AddressItem item, boolean useFullAddress, boolean validCheck) {
		if (checkExistAddressItem(item) == false) { // 이미 존재하는 아이템의 경우에는 추가
													// 안함.
			list.add(item);

			WriteBubble bubble = item.createBubble(getContext(), useFullAddress, validCheck);
			bubble.setClickable(true);
			bubble.setOnClickListener(this);
			// Inserting at list.size() - 1 keeps child order equal to list order and leaves the
			// hint view after all bubbles. There is no arrange call here; the layout request from
			// addView reaches onMeasure, which arranges.
			addView(bubble, list.size() - 1);
		}
	}

	public void removeAllAddressItem() {
		// Walks backward so removing a child does not shift the ones still to visit. Only bubbles
		// are removed, so the hint view stays.
		for (int i = getChildCount() - 1; i >= 0; --i) {
			View child = getChildAt(i);
			if (child instanceof WriteBubble) {
				removeView(child);
			}
		}

		// arrange then shows the hint, since the list is empty.
		list.clear();
		arrange();
	}

	@Override
	public void onClick(View view) {
		// Does nothing when no listener is set.
		if (onClickListener != null && onClickListener instanceof OnClickListener)
			onClickListener.onClick(view);
	}

	public void setOnChangeNumberOfLinesListener(OnChangeNumberOfLines onChangeNumberOfLinesListener) {
		this.onChangeNumberOfLinesListener = onChangeNumberOfLinesListener;
	}

	public OnChangeNumberOfLines getOnChangeNumberOfLinesListener() {
		return onChangeNumberOfLinesListener;
	}

	/**
	 * 힌트 텍스트 설정
	 * 
	 * @param hint
	 *            힌트 텍스트.
	 */
	public void setHint(String hint) {
		hintText = hint;
		hintTextView.setText(hintText);
	}

	public String getHint() {
		return hintText;
	}

	public void setDefaultMarginRight(int margin) {
		defaultMarginRight = margin;
	}

	public int getDefaultMarginRight() {
		return defaultMarginRight;
	}

	public void setFirstMarginRight(int margin) {
		firstMarginRight = margin;
	}

	public int getFirstMarginRight() {
		return firstMarginRight;
	}

	public void setDefaultMarginLeft(int margin) {
		defaultMarginLeft = margin;
	}

	public int getDefaultMarginLeft() {
		return defaultMarginLeft;
	}

	public void setFirstMarginLeft(int margin) {
		firstMarginLeft = margin;
	}

	public int getFirstMarginLeft() {
		return firstMarginLeft;
	}

	protected void setNumberOfLines(int value) {
		this.numberOfLines = value;
	}

	public int getNumberOfLines() {
		return numberOfLines;
	}

	/**
	 * bubble뷰들의 클릭 이벤트를 전달받는 리스너를 돌려준다.
	 * 
	 * @return 설정된 리스너.
	 */
	public OnClickListener getOnClickListener() {
		return onClickListener;
	}

	/**
	 * bubble뷰들의 클릭 이벤트를 전달받을 리스너를 설정한다. 이 뷰 자체에는 설정하지 않는다.
	 * 
	 * @param onClickListener
	 *            bubble 클릭 리스너.
	 */
	@Override
	public void setOnClickListener(OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	/**
	 * 해당 컨테이너 뷰의 width를 알아낸다.
	 * 
	 * @return 컨테이너 width(px).
	 */
	public int getContainerWidth() {
		// Falls back in order: this view's measured width, then the parent's, then the screen
		// width, since measured widths are 0 before the first measure pass. The parent is read
		// only when this view's own width is not positive, so the view must be attached at that
		// point.
		ViewGroup parent = (ViewGroup) this.getParent();

		int COMPAREWIDTH = this.getMeasuredWidth();

		if (COMPAREWIDTH <= 0)
			COMPAREWIDTH = parent.getMeasuredWidth();

		if (COMPAREWIDTH <= 0)
			COMPAREWIDTH = UIUtils.ScreenSizeToPx(getContext()).x;

		return COMPAREWIDTH;

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Arranging first lets the RelativeLayout measure run by super see the updated margins and
		// sizes of every bubble.
		arrange();

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

}
