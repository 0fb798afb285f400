/*
 * Hides the soft keyboard whenever the result list is touched. Returning false leaves the touch
 * for the list to scroll or click as usual.
 */
package net.daum.android.solmail.activity;

import android.view.MotionEvent;
import android.view.View;

final class NewSearchActivity$6 implements View.OnTouchListener {
    final NewSearchActivity activity;

    NewSearchActivity$6(NewSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        this.activity.hideKeyboard();
        return false;
    }
}
