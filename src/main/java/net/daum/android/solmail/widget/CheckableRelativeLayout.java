/*
 * Relative layout that acts as a Checkable by forwarding check-state calls to one child found by
 * id. The id comes from the CheckableLayout styleable or from setCheckableId. Every call looks the
 * child up again, so it follows whichever child currently has that id.
 */
package net.daum.android.solmail.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.RelativeLayout;

import net.daum.android.solmail.R;

public class CheckableRelativeLayout extends RelativeLayout implements CheckableLayout {

	Checkable checkable;
	int checkableId;

	public CheckableRelativeLayout(Context context) {
		this(context, null);
	}

	public CheckableRelativeLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CheckableRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		if (attrs != null) {
			TypedArray checkableLayout = context.obtainStyledAttributes(attrs, R.styleable.CheckableLayout);

			// A missing attribute gives -1; when attrs is null the id stays 0.
			checkableId = checkableLayout.getResourceId(0, -1);

			checkableLayout.recycle();
		}
	}

	/**
	 * Override item check status display.
	 */
	@Override
	public boolean isChecked() {
		// With no matching child this reports unchecked, and setChecked and toggle do nothing. The
		// child that is found must implement Checkable.
		checkable = (Checkable) this.findViewById(checkableId);
		if (checkable == null) {
			return false;
		}
		return checkable.isChecked();
	}

	@Override
	public void setChecked(boolean checkedState) {
		checkable = (Checkable) this.findViewById(checkableId);

		if (checkable == null) {
			return;
		}
		checkable.setChecked(checkedState);
	}

	@Override
	public void toggle() {
		checkable = (Checkable) this.findViewById(checkableId);
		if (checkable == null) {
			return;
		}
		checkable.toggle();
	}

	@Override
	public View getCheckable() {
		return this.findViewById(checkableId);
	}

	@Override
	public void hideCheckable() {
		// Unlike the check methods, hide and show expect the child to exist.
		this.findViewById(checkableId).setVisibility(View.GONE);
	}

	@Override
	public void showCheckable() {
		this.findViewById(checkableId).setVisibility(View.VISIBLE);
	}

	@Override
	public void setCheckableId(int checkableId) {
		this.checkableId = checkableId;
	}
}
