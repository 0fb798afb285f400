/*
 * Binds the activity_account_preset_list layout, a LinearLayout root containing one ListView found
 * by the account_preset_listview id. The one-argument inflate forwards to the three-argument form,
 * which forwards to bind.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.viewbinding.ViewBinding;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import net.daum.android.mail.R;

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


    @NonNull
    public static ListBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent and no attaching: the caller must add the returned root view itself.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Attaching happens by hand after inflation, and only when attachToParent is true; parent
        // must then be non-null.
        View root = inflater.inflate(R.layout.activity_account_preset_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Every child must be present, or a NullPointerException names the first missing id.
     */
    @NonNull
    public static ListBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.account_preset_listview;
            ListView listView = ViewBindings.findChildViewById(rootView, id);
            // Leaves the labeled block with id set to the list view's id, so the exception can
            // name it.
            if (listView == null) {
                break missingId;
            }
            // Throws ClassCastException if the layout root is not a LinearLayout.
            return new ListBinding((LinearLayout) rootView, listView);
        }
        String missingName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingName));
    }
}
