package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.viewbinding.ViewBinding;

/**
 * Root LinearLayout with a single ListView; getRoot returns the layout, not the list.
 */
public final class ListBinding implements ViewBinding {

    public final LinearLayout rootView;

    public final ListView listView;

    public ListBinding(LinearLayout rootView, ListView listView) {
        this.rootView = rootView;
        this.listView = listView;
    }

    @Override
    public final View getRoot() {
        return rootView;
    }

}
