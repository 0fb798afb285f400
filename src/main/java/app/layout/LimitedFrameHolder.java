package app.layout;

import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import k5.a_2;

public final class LimitedFrameHolder implements a_2 {
    public final FrameLayout root;

    /**
     * Only the root frame is kept; the button and both text views are dropped.
     */
    public LimitedFrameHolder(FrameLayout root, AppCompatButton button, AppCompatTextView textView, AppCompatTextView textView2) {
        this.root = root;
    }

    @Override
    public final View b() {
        return this.root;
    }
}
