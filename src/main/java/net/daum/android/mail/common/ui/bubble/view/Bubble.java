/*
 * Draws one recipient as a label over a background drawable. Its width is the measured text width
 * plus padding, clamped between a minimum and a maximum, and its height is fixed. setItem sets the
 * text and calls setMode, which picks the background and records the measured size; onMeasure and
 * onLayout re-apply that same size whatever the parent's constraints. The address item is held
 * only through a weak reference, so getItem can return null once nothing else holds it.
 */
package net.daum.android.mail.common.ui.bubble.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import app.ui.DisplayUtils;

import java.lang.ref.WeakReference;

import net.daum.android.mail.R;
import net.daum.android.mail.addressbook.model.AddressItem;

import app.search.ui.ServiceLocator;

import app.mail.util2.MailUtils;

public class Bubble extends View {

    public    TextPaint            textPaint;
    public    int                  bubbleHeight;
    public    int                  maxWidth;
    public    int                  mode;
    public    int                  bubbleWidth;
    public    int                  minWidth;
    public    int                  horizontalPadding;
    public    int                  verticalOffset;
    public    WeakReference<AddressItem> itemRef;
    public    String               text;
    public    boolean              readMode;
    public    boolean              validCheck;
    
    /**
     * Only this constructor takes readMode; the attribute-set constructors leave it false, so
     * those bubbles get the write-mode background.
     */
    public Bubble(Context context, boolean readMode) {
        super(context);
        this.bubbleWidth = 0;
        this.maxWidth = 0;
        this.minWidth = 0;
        this.text = "";
        this.readMode = false;
        this.bubbleHeight = 0;
        this.horizontalPadding = 0;
        this.verticalOffset = 0;
        this.readMode  = readMode;
        initView();
    }
    
    public Bubble(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.bubbleWidth = 0;
        this.maxWidth = 0;
        this.minWidth = 0;
        this.text = "";
        this.readMode = false;
        this.bubbleHeight = 0;
        this.horizontalPadding = 0;
        this.verticalOffset = 0;
        initView();
    }

    public Bubble(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.bubbleWidth = 0;
        this.maxWidth = 0;
        this.minWidth = 0;
        this.text = "";
        this.readMode = false;
        this.bubbleHeight = 0;
        this.horizontalPadding = 0;
        this.verticalOffset = 0;
        initView();
    }

    private int getMaxWidth() {
        // Converts 120 dp to pixels by density: at density 2.0 the cap is 240 px.
        return (int) (getContext().getResources().getDisplayMetrics().density * 120.0F);
    }

    /**
     * Also stores the result in bubbleWidth. The cap applies only when maxWidth is positive, and
     * the floor is applied last, so it wins if it ever exceeds the cap. At density 2 (40 px
     * padding, 240 px cap, 60 px floor) a 300 px text gives 240 and a 10 px text gives 60.
     */
    public final int measureWidth(String s) {
        int j = maxWidth;
        int k = minWidth;
        bubbleWidth = (int) textPaint.measureText(s.trim()) + horizontalPadding;
        if (j > 0 && bubbleWidth > j) {
            bubbleWidth = j;
        }
        if (bubbleWidth < k) {
            bubbleWidth = k;
        }
        return bubbleWidth;
    }

    public final void initView() {
        maxWidth = getMaxWidth();
        minWidth = (int) DisplayUtils.dpToPxFloat(getContext(), 30F);
        horizontalPadding = (int) DisplayUtils.dpToPxFloat(getContext(), 20F);
        verticalOffset = (int) DisplayUtils.dpToPxFloat(getContext(), 0.5F);
        bubbleHeight = (int) DisplayUtils.dpToPxFloat(getContext(), 26F);
        textPaint = new TextPaint(65);
        textPaint.setTextSize(DisplayUtils.spToPx(getContext(), 12));
        textPaint.setAntiAlias(true);
        textPaint.setColor(ServiceLocator.getInstance().getColor(getContext(), R.color.mail_text_normal));
        // Center alignment makes the x passed to drawText the text's horizontal midpoint, which
        // draw relies on.
        textPaint.setTextAlign(Paint.Align.CENTER);
        MailUtils.setPaintBold(textPaint, false);
    }

    /**
     * Reused by every draw call to receive the text bounds.
     */
    public final Rect textBounds = new Rect();
    
    @Override
    public final void draw(Canvas canvas) {
        // The background is painted first, so the text lands on top of it.
        super.draw(canvas);
        String text0 = text.trim();
        // Ellipsizes to the cap minus padding, so the drawn text plus padding never exceeds
        // maxWidth.
        String targetString = TextUtils.ellipsize(text0,
                                         textPaint,
                                         maxWidth - horizontalPadding,
                                         TextUtils.TruncateAt.END).toString();
        textPaint.getTextBounds(targetString, 0, targetString.length(), textBounds);
        // x is half the width computed for the ellipsized text. textBounds.centerY() is negative
        // for glyphs above the baseline, so subtracting it centers the glyph box: with a 52 px
        // height and bounds from -18 to 4, centerY is -7 and the baseline lands at 26 + 7 plus
        // verticalOffset.
        canvas.drawText(targetString,
                        measureWidth(targetString) / 2,
                        getBubbleHeight() / 2 - textBounds.centerY() + verticalOffset,
                        textPaint);
    }

    public int getBubbleHeight() {
        return bubbleHeight;
    }

    public AddressItem getItem() {
        if (itemRef != null) {
            return itemRef.get();
        } else {
            return null;
        }
    }
    
    public int getMode() {
        return mode;
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        setMeasuredDimension(measureWidth(text), getBubbleHeight());
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(measureWidth(text), getBubbleHeight());
    }

    public void setItem(AddressItem addressbook) {
        itemRef = new WeakReference<AddressItem>(addressbook);
        // Groups get the localized group prefix before their name; the argument is dereferenced,
        // so it must be non-null.
        if (addressbook.isGroup()) {
            text = getContext().getResources().getString(R.string.address_group_prefix) + addressbook.getName();
        } else {
            text = addressbook.getName();
        }
        setMode(1);
        setContentDescription(text + ", " + getContext().getString(R.string.accessibility_button));
    }

    /**
     * Mode 1 shows the failure background only when validCheck is on and the item is missing or
     * fails validateEmail; otherwise it shows the read or write selector. Mode 2 uses the delete
     * background directly, without ServiceLocator. Any other mode leaves the background as it was
     * but still updates the size.
     */
    public void setMode(int mode) {
        this.mode = mode;
        AddressItem addressItem = getItem();
        if (mode == 1) {
            if (validCheck && (addressItem == null || !addressItem.validateEmail())) {
                int bgFailureResId = ServiceLocator.getInstance().resolveDrawableRes(getContext(), R.drawable.bubble_bg_failure);
                setBackgroundResource(bgFailureResId);
            } else {
                int readModeResId = ServiceLocator.getInstance().resolveDrawableRes(getContext(), R.drawable.selector_bubble_read_normal_ripple);
                int writeModeResId = ServiceLocator.getInstance().resolveDrawableRes(getContext(), R.drawable.selector_bubble_write_normal_ripple);
                int res = 0;
                if (readMode) {
                    res = readModeResId;
                } else {
                    res = writeModeResId;
                }
                setBackgroundResource(res);
            }
        } else if (mode == 2) {
            int bgDeleteResId = R.drawable.bubble_bg_delete;
            setBackgroundResource(bgDeleteResId);
        }
        setMeasuredDimension(measureWidth(text), getBubbleHeight());
    }
    
    /**
     * Read only by setMode, so it must be set before setItem or setMode for the failure background
     * to appear.
     */
    public void setValidCheck(boolean checkVadility) {
        this.validCheck = checkVadility;
    }
}
