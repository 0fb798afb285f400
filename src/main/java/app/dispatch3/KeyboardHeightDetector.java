/*
 * Watches global layout passes and tells each KeyboardListener in listeners when the part of the
 * screen hidden below the visible window frame changes. On every pass it compares that hidden
 * height with the activity's screen height. lastHeight keeps the previous pass's value, so
 * listeners are called only when the height differs.
 */
package app.dispatch3;

import app.base.BaseAppCompatActivity;
import app.folder.AppUtils;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.Iterator;

public final class KeyboardHeightDetector implements ViewTreeObserver.OnGlobalLayoutListener
{
	public BaseAppCompatActivity contentLayout;
	public int lastHeight;
	public View rootView;
	public ArrayList listeners;

	public KeyboardHeightDetector(View rootView, BaseAppCompatActivity contentLayout) {
		this.rootView = rootView;
		this.contentLayout = contentLayout;
		this.listeners = new ArrayList();
	}

	@Override
	public final void onGlobalLayout() {
		Rect rect = new Rect();
		this.rootView.getWindowVisibleDisplayFrame(rect);
		BaseAppCompatActivity appUtils2 = this.contentLayout;
		// On a display with a cutout, the activity's screenHeight field is added to the safe
		// height, or statusBarHeight when that field is 0.
		int screenHeight = AppUtils.getSafeScreenHeight(appUtils2);
		if (appUtils2.hasDisplayCutout()) {
			int k = appUtils2.screenHeight;
			if (k == 0) {
				k = appUtils2.statusBarHeight;
			}
			screenHeight += k;
		}
		// Hidden height is the gap from the visible frame's bottom to the screen bottom. For
		// example, a screen of 2000 and a bottom of 1200 give 800, which is above 300 (15%), so
		// listeners get shown=true.
		int height = screenHeight - rect.bottom;
		int i = this.lastHeight;
		View rootView = this.rootView;
		// More than 15% of the screen hidden counts as the keyboard being shown
		if (i != height && height > screenHeight * 0.15d) {
			Iterator it = this.listeners.iterator();
			while (it.hasNext()) {
				((KeyboardListener) it.next()).onKeyboardChanged(screenHeight, height, rootView, true);
			}
		} else if (i != height && height <= screenHeight * 0.15d) {
			Iterator it2 = this.listeners.iterator();
			while (it2.hasNext()) {
				((KeyboardListener) it2.next()).onKeyboardChanged(screenHeight, height, rootView, false);
			}
		}
		// Stored on every pass, changed or not, so a repeat of the same height never fires twice.
		this.lastHeight = height;
	}
}
