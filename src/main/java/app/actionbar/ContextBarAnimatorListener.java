/*
 * Remembers through started whether a(View) ran since the last b(); c() applies the stored
 * visibility to the context view only while started is false, and b() calls the view's static a
 * helper and clears started.
 */
package app.actionbar;

import android.view.View;

import androidx.appcompat.widget.ActionBarContextView;

import app.view.w1_2;

public final class ContextBarAnimatorListener implements w1_2 {
    public final ActionBarContextView contextView;
    public boolean started;
    /**
     * Passed unchanged to ActionBarContextView.b by c(); set by outside code and 0 until then.
     */
    public int visibility;

    public ContextBarAnimatorListener(ActionBarContextView actionBarContextView) {
        this.contextView = actionBarContextView;
        this.started = false;
    }

    @Override
    public final void b() {
        ActionBarContextView.a(this.contextView);
        this.started = false;
    }

    // Applies the final visibility unless the flag was raised in between.
    @Override
    public final void c() {
        if (this.started) {
            return;
        }
        ActionBarContextView actionBarContextView = this.contextView;
        actionBarContextView.g = null;
        ActionBarContextView.b(actionBarContextView, this.visibility);
    }

    @Override
    public final void a(View view) {
        this.started = true;
    }
}
