package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBinding;

/**
 * ConstraintLayout root holding one TextView; getRoot returns the layout itself.
 */
public final class ConstraintTextBinding implements ViewBinding {

    public final ConstraintLayout rootView;

    public final TextView text;

    public ConstraintTextBinding(ConstraintLayout rootView, TextView text) {
        this.rootView = rootView;
        this.text = text;
    }

    @Override
    public final View getRoot() {
        return rootView;
    }

}
