/*
 * View binding that keeps only the LimitedSizeFrameLayout root and discards the text view given to
 * the constructor.
 */
package app.layout;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import net.daum.mf.login.ui.widget.LimitedSizeFrameLayout;

import androidx.viewbinding.ViewBinding;

public final class LimitedTextHolder implements ViewBinding {
    public final LimitedSizeFrameLayout root;

    public LimitedTextHolder(LimitedSizeFrameLayout root, AppCompatTextView textView) {
        this.root = root;
    }

    @Override
    public final View getRoot() {
        return this.root;
    }
}
