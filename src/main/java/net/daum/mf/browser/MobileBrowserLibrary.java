/*
 * Sets up and holds process-wide state for the browser library through a lazily created singleton.
 * A successful initializeLibrary stores the application context, an app name and the package's
 * version name. It also prepares dip conversion and the cookie sync manager, and writes a cookie
 * carrying the app name and version. Until that succeeds, getApplicationContext and
 * getAppVersionName return null. Later calls do nothing after the first success, but a failed
 * attempt can be retried. getAppName resolves a missing name by reflective calls into
 * TiaraManager.
 */
package net.daum.mf.browser;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieSyncManager;

import net.daum.mf.browser.gen.MobileBrowserLibraryAndroidMeta;
import net.daum.mf.browser.scheme.SchemeManager;
import net.daum.mf.common.PermissionUtils;
import net.daum.mf.common.graphics.DipUtils;
import net.daum.mf.common.lang.reflect.MethodInvoker;
import net.daum.mf.tiara.TiaraManager;

public final class MobileBrowserLibrary {
    private static final String LOG_TAG = "MobileBrowserLibrary";
    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile MobileBrowserLibrary instance = null;

    private Context appContext;
	private String appName = null;
	private String appVersionName = null;
	/**
	 * Set only as the last step of a successful initialization, so an early return or a caught
	 * exception leaves it false and the next call tries again.
	 */
	private boolean initialized = false;

	private MobileBrowserLibrary() {}

	public static MobileBrowserLibrary getInstance() {
		if (instance == null) {
			synchronized (MobileBrowserLibrary.class) {
				if (instance == null) {
					instance = new MobileBrowserLibrary();
				}
			}
		}
		return instance;
	}

	public final void initializeLibrary(Context appContext) {
		// Passes the current appName field, so a name stored earlier with setAppName is kept; if
		// none was stored, getAppName looks one up later.
		initializeLibrary(appContext, appName);
	}

	public final void initializeLibrary(Context appContext, String appName) {
		if (initialized) {
			return;
		}
		if (appContext == null) {
			Log.e(LOG_TAG, "appContext must be not null.");
			return;
		}
		try {
			// Returning here stores nothing, so the library stays uninitialized and
			// getApplicationContext keeps returning null.
			if (!PermissionUtils.checkMandatoryPermission(appContext, "android.permission.INTERNET")) {
                Log.e(LOG_TAG, "You need to add INTERNET permission.");
                return;
            }

			// Keep the application context rather than an activity context
			if (appContext instanceof Application) {
				this.appContext = appContext;
			} else {
				this.appContext = appContext.getApplicationContext();
			}

			this.appName = appName;

			// Flags of 0 request only the basic package data; an unknown package name raises
			// NameNotFoundException, which is logged below.
			PackageInfo appPackageInfo = this.appContext.getPackageManager().getPackageInfo(
					this.appContext.getPackageName(), 0);
			appVersionName = appPackageInfo.versionName;

			DipUtils.init(this.appContext);

			ensureCookieSyncManager(this.appContext);

			// Calls getAppName() rather than reading the field, so the reflective fallback fills
			// in a missing name before the cookie is written.
			BrowserCookieUtils.setCookieForDaumGlue(getAppName(), appVersionName);

			initialized = true;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(LOG_TAG, null, e);
		} catch(NoClassDefFoundError e) {
			Log.e(LOG_TAG, "You must add the daum-ml-android library to your project", e);
		} catch (Exception e) {
			Log.e(LOG_TAG, "Failed to initialize browser library", e);
		}

		// Also runs after a permission failure or a caught exception; only a null context or an
		// earlier success skip this log.
		Log.d(LOG_TAG, "[MobileBrowserLibrary] Version : " + getVersion());
	}

	public final void finalizeLibrary() {
	    // Leaves initialized untouched, so a later initializeLibrary call will not set anything up
	    // again.
	    SchemeManager.getInstance().finishAllSchemeActor();
	}

	public final String getVersion() {
		return MobileBrowserLibraryAndroidMeta.getVersion();
	}

	public final Context getApplicationContext() {
		return appContext;
	}

	public final String getAppName() {
		// isEmpty covers null and ""; the trimmed-length test also sends whitespace-only names
		// such as "  " to the lookup.
		if (TextUtils.isEmpty(appName) || TextUtils.getTrimmedLength(appName) <= 0) {
			try {
	        	// Both lookups run in order, and a String returned by getTiaraAppName overrides
	        	// the name taken from getAppName.
	        	Object object = MethodInvoker.invokeStaticMethod("net.daum.mf.tiara.TiaraManager", "getInstance", null);
	        	if (object != null) {
	        		appName = (String) MethodInvoker.invokeMethod(TiaraManager.class, object, "getAppName");
	        	}

	        	object = MethodInvoker.invokeStaticMethod("net.daum.mf.tiara.TiaraManager", "getTiaraAppName",
	        			new Class<?>[]{Context.class}, appContext);
	        	if (object != null && object instanceof String) {
	        	    appName = (String)object;
	        	}
			} catch (NoClassDefFoundError e) {
				Log.e(LOG_TAG, "You must add the daum-ml-android library to your project", e);
			}
		}
		// Can still be null or blank when neither lookup yields a name; the lookup is then retried
		// on the next call.
		return appName;
	}

	public final void setAppName(String appName) {
		this.appName = appName;
	}

	public final String getAppVersionName() {
		return appVersionName;
	}

	/**
	 * CookieSyncManager.getInstance throws IllegalStateException until createInstance has been
	 * called, so any failure here creates the instance with the given context.
	 */
	private static void ensureCookieSyncManager(Context context) {
		// Makes sure a CookieSyncManager instance exists
		try {
			CookieSyncManager.getInstance();
		} catch (IllegalStateException e){
			Log.e(LOG_TAG, null, e);
			CookieSyncManager.createInstance(context);
		} catch (Exception e) {
			Log.e(LOG_TAG, null, e);
			CookieSyncManager.createInstance(context);
		}
	}
}
