/*
 * Wraps a Context so that getApplicationContext yields a context whose window service is a
 * WindowManager wrapper. That wrapper catches any Throwable thrown by addView, so a failed window
 * add is logged instead of propagating, while every other WindowManager call passes straight
 * through. Control flows from SafeToastContext.getApplicationContext to
 * WindowServiceContext.getSystemService, then to WindowManagerWrapper.addView.
 */
package net.daum.android.solmail.util;

import android.content.Context;
import android.content.ContextWrapper;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

/**
 * Toast 표시 시 WindowManager.addView 에서 발생하는 BadTokenException 을 잡아
 * 앱이 종료되지 않도록 감싸는 Context
 */
public final class SafeToastContext extends ContextWrapper {

	public SafeToastContext(@NonNull Context base) {
		super(base);
	}

	@Override
	public Context getApplicationContext() {
		// A fresh WindowServiceContext is built on each call around the base's application
		// context, so no wrapper instance is cached or shared between calls.
		return new WindowServiceContext(getBaseContext()
				.getApplicationContext());
	}

	final class WindowServiceContext extends ContextWrapper {
		private WindowServiceContext(@NonNull Context base) {
			super(base);
		}

		@Override
		public Object getSystemService(@NonNull String name) {
			// Only WINDOW_SERVICE is intercepted, and each request gets a new wrapper; all other
			// service names resolve through the normal ContextWrapper path.
			return Context.WINDOW_SERVICE.equals(name) ? new WindowManagerWrapper(
					(WindowManager) getBaseContext().getSystemService(name))
					: super.getSystemService(name);
		}
	}

	final class WindowManagerWrapper implements WindowManager {
		@NonNull
		private final WindowManager windowManager;

		private WindowManagerWrapper(@NonNull WindowManager windowManager) {
			this.windowManager = windowManager;
		}

		@Override
		public Display getDefaultDisplay() {
			return windowManager.getDefaultDisplay();
		}

		@Override
		public void removeViewImmediate(View view) {
			windowManager.removeViewImmediate(view);
		}

		@Override
		public void addView(View view, ViewGroup.LayoutParams params) {
			// Either catch leaves the view unadded and returns normally; a BadTokenException also
			// goes to the crash report, while other Throwables go only to the error log.
			try {
				windowManager.addView(view, params);
			} catch (BadTokenException e) {
				LogUtils.makeCrashReport("WindowManagerWrapper",
						"SafeToastContext [addView] BadTokenException", e);
				Log.i("WindowManagerWrapper", e.getMessage());
			} catch (Throwable e) {
				Log.e("WindowManagerWrapper",
						"SafeToastContext [addView] BadTokenException", e);
			}
		}

		@Override
		public void updateViewLayout(View view, ViewGroup.LayoutParams params) {
			windowManager.updateViewLayout(view, params);
		}

		@Override
		public void removeView(View view) {
			windowManager.removeView(view);
		}
	}
}
