package app.layout;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import net.daum.mf.login.ui.widget.LimitedSizeFrameLayout;

import k5.a_2;

/**
 * Keeps only the frame layout, returned by b(); the text view argument is dropped.
 */
public final class LimitedTextHolder implements a_2 {
    public final LimitedSizeFrameLayout root;

    public LimitedTextHolder(LimitedSizeFrameLayout root, AppCompatTextView textView) {
        this.root = root;
    }

    @Override
    public final View b() {
        return this.root;
    }
}
