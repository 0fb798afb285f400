/*
 * Static wrappers over window and process platform calls. They read an SDK extension version,
 * build insets-animation objects, list recorded process exit reasons, and set how a window handles
 * insets and system bars. Each method forwards its arguments unchanged and keeps no state.
 */
package app.folder;

import android.app.ActivityManager;
import android.graphics.Insets;
import android.os.ext.SdkExtensions;
import android.view.Window;
import android.view.WindowInsetsAnimation;
import android.view.WindowInsetsController;
import android.view.animation.Interpolator;

import java.util.List;

public abstract class WindowCompat {
    public static int getSdkExtensionVersion() {
        // Asks for the extension version at SDK level 30.
        return SdkExtensions.getExtensionVersion(30);
    }

    public static WindowInsetsAnimation.Bounds createBounds(Insets lowerBound, Insets upperBound) {
        return new WindowInsetsAnimation.Bounds(lowerBound, upperBound);
    }

    public static WindowInsetsAnimation createInsetsAnimation(int typeMask, Interpolator interpolator, long durationMillis) {
        return new WindowInsetsAnimation(typeMask, interpolator, durationMillis);
    }

    public static List getProcessExitReasons(ActivityManager activityManager) {
        // A null package name selects the caller's own package, and pid 0 with a limit of 0 asks
        // for every recorded reason.
        return activityManager.getHistoricalProcessExitReasons(null, 0, 0);
    }

    public static void doNothing() {
    }

    public static void disableFitSystemWindows(Window window) {
        // Passing false lets content draw behind the system bars, leaving insets to the app.
        window.setDecorFitsSystemWindows(false);
    }

    public static void setTransientSystemBarsBehavior(WindowInsetsController insetsController) {
        // Behavior 2 shows hidden system bars only transiently when the user swipes.
        insetsController.setSystemBarsBehavior(2);
    }
}
