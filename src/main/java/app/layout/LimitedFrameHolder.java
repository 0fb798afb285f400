/*
 * View binding that keeps only the FrameLayout root; the button and two text views passed to the
 * constructor are not stored, so only getRoot exposes a view.
 */
package app.layout;

import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import androidx.viewbinding.ViewBinding;

public final class LimitedFrameHolder implements ViewBinding {
    public final FrameLayout root;

    public LimitedFrameHolder(FrameLayout root, AppCompatButton button, AppCompatTextView textView, AppCompatTextView textView2) {
        this.root = root;
    }

    @Override
    public final View getRoot() {
        return this.root;
    }
}
