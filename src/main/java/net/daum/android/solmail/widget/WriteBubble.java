/*
 * Draws one address as a fixed-height view with a single centered line of text, sized to fit that
 * text within a width range. setItem picks the label and calls setMode. setMode picks the
 * background from the mode and the validity flag, then re-measures through arrange. getBubbleWidth
 * is shared by measuring and drawing, so the text is drawn centered in the same width the view
 * reports. Flags set through setUseFullAddress and setValidCheck take effect only on the next
 * setItem or setMode call.
 */
package net.daum.android.solmail.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.lang.ref.WeakReference;

import net.daum.android.solmail.R;
import net.daum.android.solmail.address.base.AddressItem;
import net.daum.android.solmail.util.FontUtils;
import net.daum.android.solmail.util.UIUtils;

public class WriteBubble extends View {

	/**
	 * The mode picks the background in setMode and the text color in draw: black for normal, white
	 * for delete.
	 */
	public static final int MODE_NORMAL = 1;
	public static final int MODE_DELETE = 2;

	public static final float LINE_HEIGHT_DP = 28;
	public static final float MARGIN_HORIZONTAL_DP = 20;
	public static final int BUBBLE_MIN_WIDTH_DP = 30;

	/**
	 * When true, setMode shows the failure background for an item that is gone or whose email does
	 * not validate.
	 */
	private boolean validCheck;
	private boolean useFullAddress;

	private TextPaint paint;
	private String text = "";
	/**
	 * Holds the last value computed by getBubbleWidth; each call overwrites it.
	 */
	private int bubbleWidth = 0;
	private int maxWidth = 0;
	private int minWidth = 0;
	private int horizontalMargin = 0;
	private int verticalOffset = 0;
	private int bubbleHeight = 0;

	private int mode;

	/**
	 * The item is held weakly, so this view does not keep it alive. getItem returns null once it
	 * is collected, and setMode then treats the bubble as invalid when validCheck is on.
	 */
	private WeakReference<AddressItem> itemRef;

	private Rect textBounds = new Rect();

	public WriteBubble(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize();
	}

	public WriteBubble(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	public WriteBubble(Context context) {
		super(context);
		initialize();
	}

	private void initialize() {
		// 패딩포함
		maxWidth = this.getMaxWidth();
		// 패딩포함
		minWidth = (int) UIUtils.convertDipToPxf(getContext(), BUBBLE_MIN_WIDTH_DP);
		// horizontalMargin is added once to the text width in getBubbleWidth, and it is subtracted
		// from maxWidth when the text is ellipsized in draw.
		horizontalMargin = (int) UIUtils.convertDipToPxf(this.getContext(), MARGIN_HORIZONTAL_DP);
		verticalOffset = (int) UIUtils.convertDipToPxf(getContext(), 0.5f);
		bubbleHeight = (int) UIUtils.convertDipToPxf(getContext(), LINE_HEIGHT_DP);

		paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG | TextPaint.LINEAR_TEXT_FLAG);
		paint.setTextSize(UIUtils.getSystemFontSize(getContext(), TypedValue.COMPLEX_UNIT_SP, 13));
		paint.setAntiAlias(true);
		paint.setColor(Color.BLACK);
		paint.setTextAlign(Paint.Align.CENTER);
		FontUtils.applyBold(paint, false);
	}

	/**
	 * This is 120 dp scaled by screen density, for example 240 px at density 2.
	 */
	private int getMaxWidth() {
		return (int) (120 * this.getContext().getResources().getDisplayMetrics().density);
	}

	public void setMode(int mode) {
		this.mode = mode;
		AddressItem item = getItem();
		if( mode == MODE_NORMAL ) {
			if( validCheck && (item == null || item.validateEmail() == false) ) {
				setBackgroundResource(R.drawable.bubble_bg_failure);
			}
			else {
				setBackgroundResource(R.drawable.selector_bubble_write_normal_ripple);
			}
		}
		else if( mode == MODE_DELETE ) {
			setBackgroundResource(R.drawable.bubble_bg_delete);
		}

		arrange();
	}

	public int getMode() {
		return mode;
	}

	/**
	 * item must be non-null, since its group flag is read at once. Call setUseFullAddress and
	 * setValidCheck before this, because the label and the background are chosen here.
	 */
	public void setItem(AddressItem item) {
		this.itemRef = new WeakReference<AddressItem>(item);
		if( item.isGroup() ) {
			String prefix = getContext().getResources().getString(R.string.address_group_prefix);
			text = prefix + item.getName();
		}
		else {
			if( useFullAddress ) {
				text = item.toString();
			}
			else {
				text = item.getName();
			}
		}

		setMode(MODE_NORMAL);

		String contentString = text;
		setContentDescription(contentString);
	}

	public AddressItem getItem() {
		if( itemRef != null )
			return itemRef.get();

		return null;
	}

	/**
	 * Sets the measured size directly from the current text, so the bubble has a width before any
	 * layout pass. WriteBubbleView reads that measured width when placing bubbles.
	 */
	public void arrange() {
		setMeasuredDimension(getBubbleWidth(text), getBubbleHeight());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The super result is replaced: the bubble ignores the parent's spec and always takes its
		// text-derived size.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getBubbleWidth(text), getBubbleHeight());
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		arrange();
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);

		if( mode == MODE_DELETE ) {
			paint.setColor(Color.WHITE);
		}
		else {
			paint.setColor(Color.BLACK);
		}

		String trimmedText = text.trim();
		// Truncates the text with an ellipsis to the space left once the margin is taken from
		// maxWidth, so it fits inside the capped bubble.
		String bubbleText = TextUtils.ellipsize(trimmedText, paint, maxWidth - horizontalMargin, TextUtils.TruncateAt.END).toString();

		paint.getTextBounds(bubbleText, 0, bubbleText.length(), textBounds);
		// The paint is center-aligned, so x is the bubble's midpoint. textBounds.centerY is
		// negative for text above the baseline, so subtracting it from half the height puts the
		// glyphs' middle at the bubble's middle. The result is then shifted down by half a dp.
		canvas.drawText(bubbleText, getBubbleWidth(bubbleText) / 2, getBubbleHeight() / 2 - textBounds.centerY() + verticalOffset, paint);
	}

	/**
	 * At density 2 the margin is 40, the max 240 and the min 60. Text measuring 300 px gives 340,
	 * which is capped to 240; text measuring 10 px gives 50, which is raised to 60. Leading and
	 * trailing spaces are not counted.
	 */
	public int getBubbleWidth(String string) {
		int maxWidth = this.maxWidth;
		int minWidth = this.minWidth;
		bubbleWidth = (int) paint.measureText(string.trim()) + horizontalMargin;

		if (maxWidth > 0 && bubbleWidth > maxWidth)
			bubbleWidth = maxWidth;

		if( bubbleWidth < minWidth )
			bubbleWidth = minWidth;

		return bubbleWidth;
	}

	public int getBubbleHeight() {
		return bubbleHeight;
	}

	public void setUseFullAddress(boolean useFullAddress) {
		this.useFullAddress = useFullAddress;
	}

	public void setValidCheck(boolean test) {
		validCheck = test;
	}

}
