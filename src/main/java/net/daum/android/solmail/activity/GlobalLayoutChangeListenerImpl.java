/*
 * Tracks the soft keyboard on each global layout pass by comparing the visible window frame with
 * the display height. Listeners are told only when that gap changes, and the show or hide flag
 * depends on a 15% threshold. Listeners are held in a list without duplicates. removeListener
 * detaches this object from the root view's tree observer and drops all listeners.
 */
package net.daum.android.solmail.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import java.util.ArrayList;

import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.util.UIUtils;

public class GlobalLayoutChangeListenerImpl implements ViewTreeObserver.OnGlobalLayoutListener{

    View rootView;
    int lastKeyboardHeight;
    /**
     * Stays 0 when no navigation bar is detected.
     */
    int softButtonsBarHeight=0;
    WindowManager windowManager;

    ArrayList<KeyboardLayoutChangeListener> listeners = new ArrayList<>();

    public GlobalLayoutChangeListenerImpl(Activity activity, View rootView){
        this.rootView = rootView;
        windowManager = activity.getWindowManager();
        if (hasSoftButtonsBar(activity)) {
            softButtonsBarHeight = getSoftButtonsBarHeight(activity);
        }
        // Starting at -1 makes the first pass differ from any non-negative height, so listeners
        // learn the initial state.
        lastKeyboardHeight = -1;
        LogUtils.i("GlobalLayoutChangeListenerImpl", "GlobalLayoutChangeListenerImpl softKeyHeight:" + softButtonsBarHeight);
    }

    private void notifyKeyboardLayoutChange(View rootView, boolean isShow, int mDisplayHeight, int keyboardHeight) {
        for(KeyboardLayoutChangeListener listener : listeners) {
            listener.onKeyboardLayoutChange(rootView, isShow, mDisplayHeight, keyboardHeight);
        }
    }

    @Override
    public void onGlobalLayout() {
        //r will be populated with the coordinates of your view that area still visible.
        Rect r = new Rect();
        Point p = new Point();
        rootView.getWindowVisibleDisplayFrame(r);
        Display display = windowManager.getDefaultDisplay();
        display.getSize(p);
        int mDisplayHeight = p.y;

        // Example: on a 1920px display, a visible frame ending at 1100 gives 820, above the 288px
        // threshold, so the keyboard counts as shown; a frame ending at 1920 gives 0, so it counts
        // as hidden.
        int keyboardHeight = mDisplayHeight - r.bottom;

        // Gaps up to 15% of the screen, such as a navigation bar, count as no keyboard.
        if (lastKeyboardHeight != keyboardHeight && keyboardHeight > (mDisplayHeight * 0.15)) {
            // 키보드 높이가 화면 높이의 15%보다 큰 경우 - 키보드가 올라온 경우
            notifyKeyboardLayoutChange(rootView, true, mDisplayHeight, keyboardHeight);
        } else if (lastKeyboardHeight != keyboardHeight && keyboardHeight <= (mDisplayHeight * 0.15)) {
            // 키보드 높이가 화면 높이의 15% 이하인 경우 - 키보드 내려간 경우
            notifyKeyboardLayoutChange(rootView, false, mDisplayHeight, keyboardHeight);
        }
        // Stored on every pass so repeated layouts at the same height do not notify again.
        lastKeyboardHeight = keyboardHeight;
    }

    public void removeListener() {
        // API 16 renamed the removal method; the older name is used below that level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        } else {
            rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
        listeners.clear();
    }

    public void registerKeyboardLayoutChangeListener(KeyboardLayoutChangeListener listener) {
        // Removing first keeps each listener at most once and moves a re-registered one to the
        // end.
        listeners.remove(listener);
        listeners.add(listener);
    }

    /**
     * Returns the count left, so a caller can call removeListener once it reaches 0.
     */
    public int unregisterKeyboardLayoutChangeListener(KeyboardLayoutChangeListener listener) {
        listeners.remove(listener);
        return listeners.size();
    }

    public static boolean hasSoftButtonsBar(Context context)
    {
        // 기기의 하단 버튼바가 나타났는지 검증하여 반환
        int id = context.getResources()
                .getIdentifier(
                        "config_showNavigationBar",
                        "bool", "android"
                );

        // Uses the platform's config_showNavigationBar flag when that resource exists; otherwise
        // it assumes a soft bar when a hardware back or home key is missing.
        if (id > 0) {
            return context.getResources().getBoolean(id);
        } else {
            boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
            boolean hasHomeKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_HOME);

            return !hasBackKey || !hasHomeKey;
        }
    }

    protected int getSoftButtonsBarHeight(Context context) {
        // On API 17 and later the bar height is the real height minus the usable height, for
        // example 1920 minus 1794 gives 126. When there is no difference, or on older APIs, it
        // falls back to 48dp.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
            int usableHeight = displayMetrics.heightPixels;
            windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
            int realHeight = displayMetrics.heightPixels;
            if (realHeight > usableHeight) {
                return realHeight - usableHeight;
            }
        }
        return UIUtils.convertDipToPx(context, 48);
    }

    public interface KeyboardLayoutChangeListener{
        void onKeyboardLayoutChange(final View rootView, final boolean isShowKeyboard, final int screenHeight, final int keyboardHeight);
    }
}
