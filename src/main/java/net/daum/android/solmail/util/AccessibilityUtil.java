/*
 * Small accessibility helpers: one asks whether touch exploration is on, the other announces a
 * view as focused after a delay.
 */
package net.daum.android.solmail.util;

import android.content.Context;
import android.support.v4.view.accessibility.AccessibilityManagerCompat;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

public class AccessibilityUtil {
    /**
     * Returns false when the context is null or when the service lookup throws.
     */
    public static boolean isTouchExploreEnable(Context context){
        if(context != null) {
            try {
                AccessibilityManager am = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
                return AccessibilityManagerCompat.isTouchExplorationEnabled(am);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public static void setFocus(View v){
        // Posts to the view's own queue, so the focus event is sent one second later rather than
        // immediately.
        v.postDelayed(() -> sendFocusEvent(v), 1000);
    }

    private static void sendFocusEvent(View v){
        v.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
    }
}
