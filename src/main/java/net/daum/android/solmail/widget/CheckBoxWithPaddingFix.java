/*
 * Checkbox that adds extra left padding between the box and its label on API 17 and later. It
 * takes its accessibility content description from a TextView stored as a view tag, and every
 * click also sends an accessibility click event.
 */
package net.daum.android.solmail.widget;

import android.content.Context;
import android.os.Build;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.CheckBox;
import android.widget.TextView;

import net.daum.android.solmail.R;

public class CheckBoxWithPaddingFix extends CheckBox {

	public CheckBoxWithPaddingFix(Context context) {
		super(context);
	}

	public CheckBoxWithPaddingFix(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CheckBoxWithPaddingFix(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public int getCompoundPaddingLeft() {
		// Adds 10dp rounded to whole pixels, for example (int)(10 * 1.5 + 0.5) = 15 px at density
		// 1.5, on top of the platform padding. Below API 17 the platform value is returned
		// unchanged.
		if (Build.VERSION.SDK_INT >= 17) { // JELLY_BEAN_MR1=17
			final float scale = this.getResources().getDisplayMetrics().density;
			final int pixel = (int) (10 * scale + 0.5f);
			return super.getCompoundPaddingLeft() + pixel;
		} else {
			return super.getCompoundPaddingLeft();
		}
	}

	@Override
	public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
		super.onInitializeAccessibilityEvent(event);

		// The tag under content_desc_for_accessibility must hold a TextView. When the tag is
		// absent or its text is empty, the event keeps the description set by super.
		TextView contentDescForAccessibility = (TextView) this.getTag(R.id.content_desc_for_accessibility);
		if (contentDescForAccessibility != null && !TextUtils.isEmpty(contentDescForAccessibility.getText())) {
			event.setContentDescription(contentDescForAccessibility.getText().toString());
		}
	}

	@Override
	public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
		super.onInitializeAccessibilityNodeInfo(info);

		TextView contentDescForAccessibility = (TextView) this.getTag(R.id.content_desc_for_accessibility);
		if (contentDescForAccessibility != null && !TextUtils.isEmpty(contentDescForAccessibility.getText())) {
			String contentDesc = contentDescForAccessibility.getText().toString();
			// ICS and later set the description directly; older versions go through the support
			// compat wrapper.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				info.setContentDescription(contentDesc);
			} else {
				AccessibilityNodeInfoCompat nodeInfoCompat = new AccessibilityNodeInfoCompat(info);
				nodeInfoCompat.setContentDescription(contentDesc);
			}
		}
	}

	@Override
	public boolean performClick() {
		// The click event is sent after super handles the click, whether or not a listener handled
		// it.
		final boolean handled = super.performClick();
		sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);
		return handled;
	}
}
