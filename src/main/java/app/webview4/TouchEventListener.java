/*
 * Callback that receives a view's touch-down and touch-up events separately.
 */
package app.webview4;

import android.view.MotionEvent;

public interface TouchEventListener {
    void onTouchDown(MotionEvent motionEvent);

    void onTouchUp(MotionEvent motionEvent);
}
