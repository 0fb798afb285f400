package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

/**
 * Keeps an outer and an inner LinearLayout; getRoot returns the outer one.
 */
public final class DualLayoutBinding implements ViewBinding {

    public final LinearLayout rootView;

    public final LinearLayout innerLayout;

    public DualLayoutBinding(LinearLayout rootView, LinearLayout innerLayout) {
        this.rootView = rootView;
        this.innerLayout = innerLayout;
    }

    @Override
    public final View getRoot() {
        return rootView;
    }

}
