/*
 * Forwards Checkable calls to a descendant found by checkableId, which comes from the first
 * attribute of the CheckableLayout styleable or from setCheckableId. Each call looks the child up
 * again with findViewById, so a changed id takes effect at once. With no match, isChecked reports
 * false and setChecked and toggle do nothing.
 */
package net.daum.android.mail.legacy.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.RelativeLayout;

import net.daum.android.mail.R;

public class CheckableRelativeLayout extends RelativeLayout implements Checkable {

	public int checkableId;
	
	public CheckableRelativeLayout(Context context) {
		this(context, null);
	}

	public CheckableRelativeLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CheckableRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (attrs != null) {
			final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CheckableLayout);
			// Falls back to -1 when the attribute is missing, and stays 0 when no attributes were
			// passed at all.
			checkableId = a.getResourceId(0, -1);
			a.recycle();		
		}
	}

	@Override
	public final boolean isChecked() {
		// The cast throws ClassCastException if the matching view does not implement Checkable.
		Checkable child = (Checkable) findViewById(checkableId);
		if (child == null) {
			return false;
		} else {
			return child.isChecked();
		}
	}

	@Override
	public void setChecked(boolean checked) {
		Checkable child = (Checkable) findViewById(checkableId);
		if (child != null) {
			child.setChecked(checked);
		}
	}

	@Override
	public final void toggle() {
		Checkable child = (Checkable) findViewById(checkableId);
		if (child != null) {
			child.toggle();
		}
	}

	public View getCheckable() {
		return findViewById(checkableId);
	}

	/**
	 * Nothing is redrawn here; the new id is used on the next Checkable call.
	 */
	public void setCheckableId(int id) {
		checkableId = id;
	}
}
