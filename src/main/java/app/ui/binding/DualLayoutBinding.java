/*
 * Pairs a LinearLayout root with an inner LinearLayout for ViewBinding; the inner layout is also
 * exposed as listFooterLayout, and getRoot returns the outer root. It is built only through the
 * constructor.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

public final class DualLayoutBinding implements ViewBinding {

    public final LinearLayout rootView;

    public final LinearLayout innerLayout;

    /** Same view as innerLayout, under the name its id gives. */
    public final LinearLayout listFooterLayout;


    public DualLayoutBinding(LinearLayout rootView, LinearLayout innerLayout) {
        this.rootView = rootView;
        this.innerLayout = innerLayout;
        this.listFooterLayout = this.innerLayout;
    }

    @Override
    public final View getRoot() {
        return rootView;
    }

}
