/*
 * View binding that keeps only the LimitedSizeFrameLayout root; the button and image button passed
 * to the constructor are dropped, leaving getRoot as the single view access.
 */
package app.layout;

import android.view.View;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;

import net.daum.mf.login.ui.widget.LimitedSizeFrameLayout;

import androidx.viewbinding.ViewBinding;

public final class LimitedButtonPairHolder implements ViewBinding {
    public final LimitedSizeFrameLayout root;

    public LimitedButtonPairHolder(LimitedSizeFrameLayout root, AppCompatButton button, AppCompatImageButton imageButton) {
        this.root = root;
    }

    @Override
    public final View getRoot() {
        return this.root;
    }
}
