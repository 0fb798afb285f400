/*
 * Click listener that holds a compose activity but ignores every click, so a view can be clickable
 * without taking any action.
 */
package net.daum.android.solmail.activity.write;

import android.view.View;

final class NoopClickListener implements View.OnClickListener {
    final NewWriteActivity activity;

    NoopClickListener(final NewWriteActivity anActivity) {
        activity = anActivity;
    }

    @Override
    public final void onClick(final View view) {
    }
}
