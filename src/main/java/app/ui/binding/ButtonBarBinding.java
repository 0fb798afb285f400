package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;

import androidx.viewbinding.ViewBinding;

/**
 * Binding for a two-button bar: left and right AppCompatButtons inside the root LinearLayout
 * returned by getRoot.
 */
public final class ButtonBarBinding implements ViewBinding {

    public final LinearLayout rootView;

    public final AppCompatButton leftButton;

    public final AppCompatButton rightButton;

    public ButtonBarBinding(LinearLayout rootView, AppCompatButton leftButton, AppCompatButton rightButton) {
        this.rootView = rootView;
        this.leftButton = leftButton;
        this.rightButton = rightButton;
    }

    @Override
    public final View getRoot() {
        return rootView;
    }

}
