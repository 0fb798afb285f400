/*
 * Draws one address as a fixed-height label whose width follows its text. setItem keeps the
 * address weakly, builds the label (with a prefix for groups) and applies mode 1. setMode picks
 * the background and re-records the size, and draw picks the text colour from the same mode. The
 * width calculation runs in onMeasure, onLayout and every setMode call, and validCheck only takes
 * effect on the next setMode.
 */
package net.daum.android.mail.common.ui.bubble.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import app.search.ui.ServiceLocator;
import app.settings.ThemeResolver;
import app.ui.DisplayUtils;
import app.mail.util2.MailUtils;

import java.lang.ref.WeakReference;

import kotlin.Lazy;

import net.daum.android.mail.R;
import net.daum.android.mail.addressbook.model.AddressItem;

public class WriteBubble extends View {

    public String label = "";
    public TextPaint paint;
    /**
     * Every measureTextWidth call overwrites this, including the one draw makes for the shortened
     * label.
     */
    public int measuredWidth = 0;
    public int maxWidth = 0;
    public int minWidth = 0;
    public int horizontalPadding = 0;
    public WeakReference<AddressItem> itemRef;
    // 1: normal, 2: delete
    public int mode;

    public int textOffsetY = 0;
    public int bubbleHeight = 0;
    public boolean validCheck;
    public final Rect textBounds = new Rect();

    public WriteBubble(Context context, AttributeSet attributeSet, int style) {
        super(context, attributeSet, style);
        init();
    }

    public WriteBubble(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    public WriteBubble(Context context) {
        super(context);
        init();
    }

    /**
     * 120 density-independent pixels, so on a density 2.0 screen this is 240 px.
     */
    private int getMaxWidth() {
        return (int)(getContext().getResources().getDisplayMetrics().density * 120);
    }

    public final void init() {
        this.maxWidth = getMaxWidth();
        this.minWidth = (int)DisplayUtils.dpToPxFloat(getContext(), 30);
        this.horizontalPadding = (int)DisplayUtils.dpToPxFloat(getContext(), 20);
        this.textOffsetY = (int)DisplayUtils.dpToPxFloat(getContext(), 0.5f);
        this.bubbleHeight = (int)DisplayUtils.dpToPxFloat(getContext(), 28);

        paint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        paint.setTextSize(DisplayUtils.spToPx(getContext(), 13));
        paint.setAntiAlias(true);
        Lazy themeLazy = ThemeResolver.lazyInstance;
        paint.setColor(ServiceLocator.getInstance().getColor(getContext(), R.color.bubble_write_text_color));
        paint.setTextAlign(Paint.Align.CENTER);

        MailUtils.setPaintBold(paint, false);
    }

    public final void updateMeasuredSize() {
        setMeasuredDimension(measureTextWidth(label), getBubbleHeight());
    }

    /**
     * Takes the trimmed text width plus padding, caps it at maxWidth when that is positive, then
     * raises it to minWidth, so minWidth wins if the two conflict. With padding 40, max 240 and
     * min 60 px, 300 px of text gives 240, 10 px gives 60 and 100 px gives 140.
     */
    public final int measureTextWidth(String text) {
        int calWidth;
        int maxWidth = this.maxWidth;
        int minWidth = this.minWidth;
        int horizontalPadding = this.horizontalPadding;


        float measuredTextW = paint.measureText(text.trim());

        calWidth = (int) measuredTextW + horizontalPadding;

        if (maxWidth > 0 && calWidth > maxWidth) {
            calWidth = maxWidth;
        }
        if (calWidth < minWidth) {
            calWidth = minWidth;
        }
        measuredWidth = calWidth;
        return calWidth;
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        updateMeasuredSize();
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(measureTextWidth(label), getBubbleHeight());
    }

    @Override
    public final void draw(Canvas canvas) {
        // The shared paint's colour is reset on each draw: white in mode 2, the themed text colour
        // otherwise.
        super.draw(canvas);
        if (mode == 2) {
            paint.setColor(Color.WHITE);
        } else {
            Lazy themeLazy = ThemeResolver.lazyInstance;
            paint.setColor(ServiceLocator.getInstance().getColor(getContext(), R.color.bubble_write_text_color));
        }
        // The label is ellipsized to the space left inside maxWidth after padding, so the drawn
        // text fits the capped bubble.
        String drawLabel = TextUtils.ellipsize(label.trim(), paint, maxWidth - horizontalPadding, TextUtils.TruncateAt.END).toString();

        paint.getTextBounds(drawLabel, 0, drawLabel.length(), textBounds);

        // With centre alignment, x is the middle of the width computed for the shortened text.
        // centerY is relative to the baseline and is negative for glyphs above it, so subtracting
        // it lowers the baseline until the glyphs' middle sits at half the height. For example,
        // height 56 with bounds -20..4 gives centerY -8 and a baseline of 36 plus textOffsetY.
        canvas.drawText(drawLabel,
                measureTextWidth(drawLabel) / 2,
                getBubbleHeight() / 2 - textBounds.centerY() + textOffsetY,
                paint);
    }

    /**
     * Returns null if no item was set or the referenced item has been collected.
     */
    public AddressItem getItem() {
        if (itemRef != null) {
            return itemRef.get();
        }
        return null;
    }

    public void setItem(AddressItem item) {
        this.itemRef = new WeakReference<>(item);

        if (item.isGroup()) {
            this.label = getContext().getResources().getString(R.string.address_group_prefix) + item.getName();
        } else {
            this.label = item.getName();
        }

        setMode(1);

        setContentDescription(label + ", " + getContext().getString(R.string.accessibility_button));
    }

    public int getMode() {
        return mode;
    }

    /**
     * In mode 1, the failure background is shown only when validCheck is on and the item is gone
     * or fails email validation. Values other than 1 and 2 keep the current background.
     */
    public void setMode(int mode) {
        this.mode = mode;
        AddressItem item = getItem();
        if (mode == 1) {
            if (validCheck && (item == null || !item.validateEmail())) {
                Lazy themeLazy = ThemeResolver.lazyInstance;
                setBackgroundResource(ServiceLocator.getInstance().resolveDrawableRes(getContext(), R.drawable.bubble_bg_failure));
            } else {
                Lazy themeLazy = ThemeResolver.lazyInstance;
                setBackgroundResource(ServiceLocator.getInstance().resolveDrawableRes(getContext(), R.drawable.selector_bubble_write_normal_ripple));
            }
        } else if (mode == 2) {
            setBackgroundResource(R.drawable.bubble_bg_delete);
        }

        updateMeasuredSize();
    }

    public int getBubbleHeight() {
        return bubbleHeight;
    }

    public void setValidCheck(boolean validCheck) {
        this.validCheck = validCheck;
    }
}
