/*
 * WindowManager that forwards its calls to a delegate, except that addView catches failures
 * instead of letting them reach the caller. BadTokenException is crash-reported and logged; any
 * other Throwable is only logged.
 */
package app.ui;

import android.graphics.Region;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

public final class SafeWindowManager implements WindowManager {
    public final WindowManager delegate;

    @Override
    public final void addView(View view, ViewGroup.LayoutParams params) {
        try {
            this.delegate.addView(view, params);
        } catch (WindowManager.BadTokenException e) {
            Logger2.writeCrashReport("WindowManagerWrapper", "SafeToastContext [addView] BadTokenException", e);
            Log.i("WindowManagerWrapper", e.getMessage());
            return;
        } catch (Throwable error) {
            Log.e("WindowManagerWrapper", "SafeToastContext [addView] BadTokenException", error);
        }
    }

    @Override
    public final Display getDefaultDisplay() {

        return this.delegate.getDefaultDisplay();

    }

    /**
     * Unlike addView, the remaining methods let exceptions from the delegate pass straight
     * through.
     */
    @Override
    public final void removeView(View view) {
        this.delegate.removeView(view);
    }

    @Override
    public final void removeViewImmediate(View view) {
        this.delegate.removeViewImmediate(view);
    }

    @Override
    public final void updateViewLayout(View view, ViewGroup.LayoutParams params) {
        this.delegate.updateViewLayout(view, params);
    }

    @Override
    public final void requestAppKeyboardShortcuts(WindowManager.KeyboardShortcutsReceiver receiver, int deviceId) {
        this.delegate.requestAppKeyboardShortcuts(receiver, deviceId);
    }

    // Abstract in the platform's WindowManager, though not part of the public SDK.
    public final Region getCurrentImeTouchRegion() {
        return this.delegate.getCurrentImeTouchRegion();
    }

    /**
     * The delegate comes from the base context's window service lookup in SafeWindowContext.
     */
    public SafeWindowManager(WindowManager delegate) {
        super();
        this.delegate = delegate;
    }
}
