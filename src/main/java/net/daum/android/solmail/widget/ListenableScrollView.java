/*
 * A ScrollView that, on every scroll change, calls one optional listener with a direction code and
 * the new vertical offset.
 */
package net.daum.android.solmail.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class ListenableScrollView extends ScrollView {

	public static final int SCROLL_UP = 0;
	public static final int SCROLL_DOWN = 1;

	private OnScrollListener scrollListener;

	public ListenableScrollView(Context context) {
		super(context);
	}

	public ListenableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ListenableScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Compares the old and new top offsets. A smaller new offset reports SCROLL_DOWN, and an
		// equal or larger one reports SCROLL_UP. Example: oldt 200 and t 150 give SCROLL_DOWN.
		int scrollDir = SCROLL_UP;
		if (oldt > t) {
			scrollDir = SCROLL_DOWN;
		}

		if (scrollListener != null) {
			scrollListener.onScroll(scrollDir, (float)t);
		}
	}

	/**
	 * Holds a single listener; a later call replaces it, and null stops the callbacks.
	 */
	public void setOnScrollListener(OnScrollListener scrollListener) {
		this.scrollListener = scrollListener;
	}

	/**
	 * Interface definition for a callback to be invoked when the scroll view has been scrolled.
	 */
	public interface OnScrollListener {

		void onScroll(int scrollDirection, float scrollY);

	}
}
