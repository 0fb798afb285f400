package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import layoutbinding.LoginItemBinding;

/**
 * Keeps an outer and an inner LinearLayout; getRoot returns the outer one.
 */
public final class DualLayoutBinding implements LoginItemBinding {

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
