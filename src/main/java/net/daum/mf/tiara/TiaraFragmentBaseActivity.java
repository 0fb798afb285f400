/*
 * Base activity that keeps the values a page record needs: an id taken from the clock at creation,
 * and the raw screen position of the latest touch-down. It also forwards lifecycle callbacks to
 * the TaskStateManager singleton.
 */
package net.daum.mf.tiara;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.MotionEvent;

public class TiaraFragmentBaseActivity extends FragmentActivity {

    @Deprecated
    protected boolean isMainActivity = false;

    protected long pageUniqueId;

    protected int clickRawPosX = -1;

    protected int clickRawPosY = -1;

    @Override
    public void onCreate(Bundle savedInstanceStats) {
        super.onCreate(savedInstanceStats);
        // Set from the clock in milliseconds, so it is positive and passes the builder's
        // pageUniqueId check.
        pageUniqueId = System.currentTimeMillis();
        TaskStateManager.getInstance().onCreate(this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        TaskStateManager.getInstance().onNewIntent(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        TaskStateManager.getInstance().onResume(getApplicationContext());
    }

    @Override
    public void onStop() {
        super.onStop();
        TaskStateManager.getInstance().onStop(getApplicationContext());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Forwarded only when the activity is finishing, not when it is destroyed for recreation.
        if (isFinishing()) {
            TaskStateManager.getInstance().onDestroy(this);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        // Records touch-down positions only, as raw screen coordinates truncated to int; both stay
        // -1 until the first touch.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            clickRawPosX = (int) event.getRawX();
            clickRawPosY = (int) event.getRawY();
        }

        try {
            return super.dispatchTouchEvent(event);
        } catch (Exception e) {
            Log.e("TiaraActivity", "dispatchTouchEvent()", e);
        }
        return false;
    }

    public long getPageUniqueId() {
        return pageUniqueId;
    }

    public int getClickRawPosX() {
        return clickRawPosX;
    }

    public int getClickRawPosY() {
        return clickRawPosY;
    }

}
