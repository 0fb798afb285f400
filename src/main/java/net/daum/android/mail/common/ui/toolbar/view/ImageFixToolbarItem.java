/*
 * A toolbar item whose icon always shows and whose text always stays hidden, whatever mode it is
 * given.
 */
package net.daum.android.mail.common.ui.toolbar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import toolbar.ItemMode;

public class ImageFixToolbarItem extends ToolbarItem {

    public ImageFixToolbarItem(Context context) {
        super(context);
    }

    public ImageFixToolbarItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageFixToolbarItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Ignores the requested mode and does not record it, so getMode keeps its previous value. The
     * base padding, background and bold resets are skipped.
     */
    @Override
    public void setMode(ItemMode mode) {
        iconImage.setVisibility(View.VISIBLE);
        textView.setVisibility(View.GONE);
    }
}
