/*
 * Lays out address bubbles in wrapping rows inside a RelativeLayout, with a hint TextView shown
 * only while the list is empty. addItem stores an item, creates its view and inserts it ahead of
 * the hint view. onMeasure walks the children and places each Bubble by setting its left and top
 * margins, wrapping to a new row when the next one would reach the right limit, then updates
 * numberOfLines. Clicks on bubbles go to the single listener stored by setOnClickListener, and
 * long clicks go to a BubbleLongClickListener for that item.
 */
package net.daum.android.mail.common.ui.bubble.view;

import android.util.Log;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.ui.DisplayUtils;


import java.util.ArrayList;

import net.daum.android.mail.R;
import net.daum.android.mail.addressbook.model.BubbleAddressItem;

import bubble.BubbleLongClickListener;
import bubble.OnChangeNumberOfLinesListener;

import unnamed.CommonUtils;

public class BubbleView extends RelativeLayout implements View.OnClickListener {

    public static final int DEFAULT_VALUE           = 0;

    /**
     * Next free position during onMeasure: x is the left edge for the next bubble, y the top of
     * the current row.
     */
    public Point         cursor           = new Point(0, 0);
    public int           numberOfLines    = 1;                            // bubble이 배치된 라인 수
    /**
     * The first* margins apply to the first row only and the default* margins to every later row;
     * the attribute constructor copies a default margin into a first margin left at 0.
     */
    public int           defaultMarginRight = DEFAULT_VALUE;
    public int           firstMarginRight = DEFAULT_VALUE;
    public int           defaultMarginLeft = DEFAULT_VALUE;
    public int           firstMarginLeft = DEFAULT_VALUE;

    public ArrayList<BubbleAddressItem>        items;
    public OnClickListener               clickListener;                   // bubbleview 전체 listener
    public TextView                      hintView;
    public String                        hint             = "";

    /**
     * This constructor reads no attributes, so every margin stays 0 and the hint stays empty.
     */
    public BubbleView(Context context) {
        super(context);
        initView();
    }

    public BubbleView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        if (attributeSet != null) {
            TypedArray a = context.obtainStyledAttributes(attributeSet, R.styleable.BubbleView);
            // Attribute indexes follow the order of R.styleable.BubbleView.
            defaultMarginLeft = a.getDimensionPixelOffset(0, DEFAULT_VALUE);

            defaultMarginRight = a.getDimensionPixelOffset(1, DEFAULT_VALUE);
            firstMarginLeft = a.getDimensionPixelOffset(2, DEFAULT_VALUE);
            firstMarginRight = a.getDimensionPixelOffset(3, DEFAULT_VALUE);
            a.getBoolean(5, false);
            // getString returns null when the attribute is absent, leaving the hint view blank.
            hint = a.getString(4);

            if (firstMarginLeft == 0) {
                firstMarginLeft = defaultMarginLeft;
            }
            if (firstMarginRight == 0) {
                firstMarginRight = defaultMarginRight;
            }
            a.recycle();
        }
        initView();
    }

    public final void addItem(final BubbleAddressItem item) {
        // indexOf uses equals, so an item equal to one already present is ignored and no second
        // view is created.
        if (items.indexOf(item) > -1) {
            return;
        }
        items.add(item);

        // ensure bubble
        final View   b       = item.createBubble(getContext(), false, true);
        {
        	b.setClickable(true);
        	b.setOnClickListener(this);
        	b.setOnLongClickListener(new BubbleLongClickListener(this, item));
        }
        // The hint view is added first in initView, so inserting at items.size() - 1 keeps bubbles
        // in item order ahead of it: the third item goes to index 2 and the hint moves to 3.
        addView(b, items.size() - 1);
    }

    public final void initView() {
        // Starts with an empty item list, leaving the hint view as the only child until addItem
        // runs.
        items = new ArrayList<BubbleAddressItem>();

        hintView = new TextView(getContext());
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
                                           LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        lp.setMargins(DisplayUtils.dpToPxInt(getContext(), 12), 0, 0, 0);
        hintView.setLayoutParams(lp);
        // Skipped in the layout editor preview, where isInEditMode is true.
        if (!isInEditMode()) {
        	hintView.setTextAppearance(R.style.BubbleView_HintTextView);
        }
        hintView.setText(hint);
        addView(hintView);
    }

    /**
     * Tries this view's last measured width, then the parent's, then the screen width, so a pass
     * before any measurement still has a row width. The parent is dereferenced only when this view
     * has no width yet, and must then be a non-null ViewGroup.
     */
    public int getContainerWidth() {
        ViewGroup parent   = (ViewGroup) getParent();
        int       defaultW = getMeasuredWidth();
        if (defaultW <= 0) {
            defaultW = parent.getMeasuredWidth();
        }

        return defaultW <= 0 ? DisplayUtils.getScreenSize(getContext()).x : defaultW;
    }

    public int getDefaultMarginLeft() {
        return defaultMarginLeft;
    }

    public int getDefaultMarginRight() {
        return defaultMarginRight;
    }

    public int getFirstMarginLeft() {
        return firstMarginLeft;
    }

    public int getFirstMarginRight() {
        return firstMarginRight;
    }

    public String getHint() {
        return hint;
    }

    public int getNumberOfLines() {
        return numberOfLines;
    }

    public OnChangeNumberOfLinesListener getOnChangeNumberOfLinesListener() {
        return null;
    }

    public OnClickListener getOnClickListener() {
        return clickListener;
    }

    @Override
    public final void onClick(View v) {
        // The clicked bubble, not this view, is passed on as v.
        if (clickListener != null && clickListener instanceof OnClickListener) {
            clickListener.onClick(v);
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Runs on every measure, so adding the first item hides the hint without any other call.
        if (items.size() == 0) {
            hintView.setVisibility(View.VISIBLE);
        } else {
            hintView.setVisibility(View.GONE);
        }

        int width;
        final Context c = getContext();
        int count    = getChildCount();
        int xmargin  = DisplayUtils.dpToPx(c, 5);
        int ymargin  = DisplayUtils.dpToPx(c, 6);
        int itemHeight  = DisplayUtils.dpToPx(c, 26);
        int firstLimit  = DisplayUtils.dpToPx(c, 3);

        // init margin
        cursor = new Point(firstMarginLeft, firstLimit);
        // Row width comes from the previous measurement through getContainerWidth, not from
        // widthMeasureSpec.
        width = getContainerWidth();

        CommonUtils.logWithIds("offsetX:", width, Log.VERBOSE, "Bubble");

        for (int i = 0; i < count; i++) {
            final View a = getChildAt(i);
            if (a instanceof Bubble) {
                Bubble b = (Bubble) a;
                // The first row is recognised by cursor.y still being equal to firstLimit.
                int limitX = width - (cursor.y == firstLimit ? firstMarginRight : defaultMarginRight);    
                // Uses the width the bubble already recorded through setMode or its own last
                // measure, since this loop runs before super.onMeasure measures the children.
                int itemWidth  = b.getMeasuredWidth();
                    // At density 1 with a 600 px container, no margins and 5 px gaps, bubbles 300
                    // and 250 wide sit at x 0 and 305; a third, 100 wide, would start at 560, and
                    // 660 >= 600 wraps it to x 0, y 35. Only one wrap is tried, so a bubble wider
                    // than a row is still placed on the new row.
                    if (cursor.x + itemWidth >= limitX) {
                        cursor.x = defaultMarginLeft;
                        cursor.y = cursor.y + ymargin + itemHeight;
                    }
                // layout bubble
                int leftMargin = cursor.x;
                int topMargin = cursor.y;
                RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams) b.getLayoutParams();
                layoutParam.leftMargin = leftMargin;
                layoutParam.topMargin = topMargin;
                layoutParam.width = b.getMeasuredWidth();
                layoutParam.height = b.getMeasuredHeight();
                b.setLayoutParams(layoutParam);
                // offset
                cursor.x += (itemWidth + xmargin);
                // With itemHeight 26, ymargin 6 and firstLimit 3, the second row's y is 35 and
                // (35 - 3) / (26 + 6) + 1 gives 2 lines. The count changes only when a bubble is
                // placed, so with no bubbles the previous value stays.
                numberOfLines = (cursor.y - firstLimit) / (itemHeight + ymargin) + 1;

                b.requestLayout();

            }// bubble
        }// loop

        // Children are measured only after their margins are set, so the RelativeLayout sees the
        // new positions.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setDefaultMarginLeft(int defaultMarginLeft) {
        this.defaultMarginLeft = defaultMarginLeft;
    }

    public void setDefaultMarginRight(int defaultMarginRight) {
        this.defaultMarginRight = defaultMarginRight;
    }

    public void setFirstMarginLeft(int firstMarginLeft) {
        this.firstMarginLeft = firstMarginLeft;
    }

    public void setFirstMarginRight(int firstMarginRight) {
        this.firstMarginRight = firstMarginRight;
    }

    public void setHint(String hint) {
        this.hint = hint;
        hintView.setText(hint);
    }

    /**
     * Overwritten by the next measure that places a bubble.
     */
    public void setNumberOfLines(int numberOfLines) {
        this.numberOfLines = numberOfLines;
    }

    public void setOnChangeNumberOfLinesListener(OnChangeNumberOfLinesListener listener) {
    }

    /**
     * Does not call super: the listener is only stored and invoked from onClick for bubble clicks,
     * so taps on the empty area of this view never reach it.
     */
    @Override
    public void setOnClickListener(android.view.View.OnClickListener listener) {
        clickListener = listener;
    }

}
