/*
 * Holds a LinearLayout root, its ListView and a nested ActionBarBinding, with the nested binding
 * reachable under a second name. getRoot returns the outer root, not the nested binding's root. It
 * is created only via the constructor, which stores the arguments unchecked.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.viewbinding.ViewBinding;

public final class ListWithHeaderBinding implements ViewBinding {

    public final LinearLayout rootView;

    public final ListView listView;

    public final ActionBarBinding innerBinding;

    /** Same view as innerBinding, under the name its id gives. */
    public final ActionBarBinding titleHeaderLayer;


    public ListWithHeaderBinding(LinearLayout rootView, ListView listView, ActionBarBinding innerBinding) {
        this.rootView = rootView;
        this.listView = listView;
        this.innerBinding = innerBinding;
        this.titleHeaderLayer = this.innerBinding;
    }

    @Override
    public final View getRoot() {
        return rootView;
    }

}
