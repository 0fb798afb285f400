/*
 * A CheckBox that adds 10dp between its button and its label, and can take its accessibility
 * description from another TextView stored in a view tag. Both accessibility hooks read the same
 * tag, so events and node info report the same text. Each click also sends a click accessibility
 * event.
 */
package net.daum.android.mail.legacy.widget;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.CheckBox;
import android.widget.TextView;

import net.daum.android.mail.R;

public class CheckBoxWithPaddingFix extends CheckBox {

    public CheckBoxWithPaddingFix(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CheckBoxWithPaddingFix(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckBoxWithPaddingFix(Context context) {
        super(context);
    }

    // Adds 10dp between the check button and the label
    @Override
    public int getCompoundPaddingLeft() {
        // The value is computed again on every call, so it follows the current display density.
        Resources r = getResources();
        float density = r.getDisplayMetrics().density;
        // Rounds 10dp to pixels; at density 2.625, 26.25 + 0.5 = 26.75 truncates to 26 px.
        int minSize = (int) (10 * density + 0.5f);
        int padding = super.getCompoundPaddingLeft() + minSize;

        return padding;
    }

    
    /**
     * When a {@link TextView} is stored in the
     * <code>content_desc_for_accessibility</code> tag, its text is used
     * as the content description of this checkbox.
     */
    @Override
    public final void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        // The tag must be a TextView or the cast throws ClassCastException; with no tag, the
        // default description from super stays.
        final TextView contentView = (TextView) getTag(R.id.content_desc_for_accessibility);
        // Empty label text also keeps the default description.
        if (contentView != null && !TextUtils.isEmpty(contentView.getText())) {
            event.setContentDescription(contentView.getText().toString());
        }
    }

    @Override
    public final void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        final TextView contentView = (TextView) getTag(R.id.content_desc_for_accessibility);
        if (contentView != null && !TextUtils.isEmpty(contentView.getText())) {
            // Uses the same rule as the event hook above, so services that read node info hear the
            // same text.
            info.setContentDescription(contentView.getText().toString());
        }
    }

    /**
     * Sends a click accessibility event after the click has been handled.
     */
    @Override
    public final boolean performClick() {
        // The click result from super is returned unchanged, and the event is sent whether or not
        // a listener handled the click.
        final boolean r = super.performClick();
        sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);
        return r;
    }


}
