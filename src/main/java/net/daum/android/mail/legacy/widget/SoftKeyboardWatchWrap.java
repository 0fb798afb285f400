/*
 * Detects the soft keyboard from this layout's own size changes and reports it to a
 * KeyboardListener. In portrait, a height change larger than a quarter of the display height
 * counts as the keyboard showing (height shrank) or hiding (height grew). In landscape it only
 * switches the hosting activity's window to resize mode.
 */
package net.daum.android.mail.legacy.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.Display;
import android.view.WindowManager;
import android.widget.FrameLayout;

public class SoftKeyboardWatchWrap extends FrameLayout {

    private static final String TAG = SoftKeyboardWatchWrap.class.getSimpleName();

    private boolean portrait = true;
    private final int standardHeight;
    int keyboardHeight = 0;

    public SoftKeyboardWatchWrap(Context context, AttributeSet attrs) {
        super(context, attrs);
        standardHeight = getStandardHeight();
        updateOrientation();
    }

    public SoftKeyboardWatchWrap(Context context) {
        super(context);
        standardHeight = getStandardHeight();
        updateOrientation();
    }

    private int getStandardHeight() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // Threshold for a keyboard-sized change: a 2000 px display gives 500.
        return display.getHeight() / 4;
    }

    private void updateOrientation() {
        this.portrait = getContext().getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        updateOrientation();

        // oldw != 0 skips the first layout, where the old size is zero. With a 500 threshold, 1800
        // to 1100 (a 700 change) counts as a show, while 1800 to 1600 is ignored.
        if (Math.abs(h-oldh) > standardHeight && portrait && oldw != 0) {

            if (oldh > h) {
                // Only the first shrink is measured; later shows report that same height.
                if (keyboardHeight == 0) {
                    keyboardHeight = oldh - h;
                }
                final int noneKeyboardHeight = keyboardHeight;
                if (keyboardListener != null) {
                    // Posted so the listener runs after the current layout pass, not inside
                    // onSizeChanged.
                    post(new Runnable() {

                        @Override
                        public void run() {
                            keyboardListener.onShowSoftKeyboard(noneKeyboardHeight);
                        }
                    });
                }
            } else {
                if (keyboardListener != null) {
                    post(new Runnable() {

                        @Override
                        public void run() {
                            keyboardListener.onHideSoftKeyboard();
                        }
                    });
                }
            }

        }

        // The context must be an Activity here, or the cast throws.
        if (!portrait) {
            ((Activity)getContext()).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    KeyboardListener keyboardListener;

    public void setOnKeyboardListener(KeyboardListener onKeyboardListener) {
        this.keyboardListener = onKeyboardListener;
    }

    public interface KeyboardListener {
        public void onShowSoftKeyboard(int keyboardHeight);
        public void onHideSoftKeyboard();
    }
}
