/*
 * A RelativeLayout subclass that adds no behavior; its three constructors pass straight to
 * RelativeLayout, so it lays out its children the same way.
 */
package net.daum.android.mail.legacy.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class GuideLayout extends RelativeLayout{

	public GuideLayout(Context context) {
		super(context);
	}
	public GuideLayout(Context context, AttributeSet attrs) {
		super(context,attrs);
	}
	public GuideLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context,attrs,defStyle);
	}
}
