/*
 * Base class for per-scheme, per-view handlers that SchemeManager creates by reflection, stamps
 * with scheme and browserViewId, and calls onFinish on when it discards them.
 */
package net.daum.mf.browser.scheme;

import android.app.Activity;

import net.daum.mf.browser.BrowserView;

public abstract class SchemeActor {

	String scheme = null;
	String browserViewId = null;

	private void finish() {
		SchemeManager.getInstance().finishActor(scheme, browserViewId);
	}

	private void setScheme(String scheme) {
		this.scheme = scheme;
	}

	private void setBrowserViewId(String browserViewId) {
		this.browserViewId = browserViewId;
	}

	private String getBrowserViewId() {
		return browserViewId;
	}

	/**
	 * Returning true makes createActor hand back this existing actor instead of finishing and
	 * replacing it.
	 */
	public boolean isSingleUse() {
		return false;
	}

	public abstract boolean executeWithBrowserView(Activity activity,
			BrowserView browserView, SchemeActorRequest request);

	public abstract void onFinish();
}
