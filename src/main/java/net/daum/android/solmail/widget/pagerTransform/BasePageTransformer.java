/*
 * Adapts ViewPager's transformPage to a subclass hook that also gets an int from the page view's
 * tag, and offers static tests for whether a scroll position is within one page, left or right.
 */
package net.daum.android.solmail.widget.pagerTransform;

import android.support.v4.view.ViewPager;
import android.view.View;

public abstract class BasePageTransformer implements ViewPager.PageTransformer {

	public void transformPage(View view, float position) {
		// A view without an Integer tag fails here with an exception.
		int pageWidth = ((Integer) view.getTag());
		transformPage(view, pageWidth, position);
	}

	protected abstract void transformPage(View view, int pageWidth, float position);

	public String toString()
	{
		return this.getClass().getSimpleName();
	}

	public static boolean inRange(float position) {
		return position <= 1 && position >= -1;
	}

	public static boolean isLeftPage(float position) {
		return position < 0;
	}

	public static boolean isRightPage(float position) {
		return position > 0;
	}

}
