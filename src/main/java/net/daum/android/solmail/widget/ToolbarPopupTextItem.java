/*
 * Popup menu entry holding a single TextView found by id after inflation. It also keeps a
 * reference to the view under toolbar_popup_item_layout and the Context it was built with.
 */
package net.daum.android.solmail.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.daum.android.solmail.R;

public class ToolbarPopupTextItem extends LinearLayout {
    protected TextView textView;
    protected ToolbarPopupTextItem layout;
    /**
     * Kept from whichever constructor ran; it is the same Context passed to LinearLayout.
     */
    protected Context context;

    public ToolbarPopupTextItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public ToolbarPopupTextItem(Context context) {
        super(context);
        this.context = context;
    }

    public ToolbarPopupTextItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // textView and layout stay null until this runs, so read getTextView only after inflation
        // completes.
        layout = (ToolbarPopupTextItem) this.findViewById(R.id.toolbar_popup_item_layout);
        setTextView((TextView) this.findViewById(R.id.toolbar_popup_item_text));
    }

    public TextView getTextView() {
        return textView;
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

}
