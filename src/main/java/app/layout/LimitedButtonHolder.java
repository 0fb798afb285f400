/*
 * View binding whose root is a LimitedSizeFrameLayout; the button passed to the constructor is not
 * kept, so getRoot is the only view it exposes.
 */
package app.layout;

import android.view.View;

import androidx.appcompat.widget.AppCompatButton;

import net.daum.mf.login.ui.widget.LimitedSizeFrameLayout;

import androidx.viewbinding.ViewBinding;

public final class LimitedButtonHolder implements ViewBinding {
    public final LimitedSizeFrameLayout root;

    public LimitedButtonHolder(LimitedSizeFrameLayout root, AppCompatButton button) {
        this.root = root;
    }

    @Override
    public final View getRoot() {
        return this.root;
    }
}
