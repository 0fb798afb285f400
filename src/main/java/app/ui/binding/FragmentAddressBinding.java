/*
 * Inflates the address list fragment layout and exposes its FrameLayout root and six children as
 * final fields. The only inflate overload always calls bind. bind finds each child by id in a
 * fixed order and builds the holder only if all six are present; otherwise it throws a
 * NullPointerException naming the first missing id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import net.daum.android.mail.R;

/**
 * View binding for layout fragment_address.
 */
public final class FragmentAddressBinding implements ViewBinding {

    @NonNull
    public final FrameLayout rootView;

    @NonNull
    public final RelativeLayout addressListLayout;

    @NonNull
    public final LinearLayout emptyView;

    @NonNull
    public final TextView indexBox;

    @NonNull
    public final ExpandableListView listView;

    @NonNull
    public final TextView notExistTitle;

    @NonNull
    public final TextView notExistTitleSub;

    public FragmentAddressBinding(@NonNull FrameLayout rootView, @NonNull RelativeLayout addressListLayout, @NonNull LinearLayout emptyView, @NonNull TextView indexBox, @NonNull ExpandableListView listView, @NonNull TextView notExistTitle, @NonNull TextView notExistTitleSub) {
        this.rootView = rootView;
        this.addressListLayout = addressListLayout;
        this.emptyView = emptyView;
        this.indexBox = indexBox;
        this.listView = listView;
        this.notExistTitle = notExistTitle;
        this.notExistTitleSub = notExistTitleSub;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * Callers must give parent and the attach flag. parent is passed with false so it only
     * supplies LayoutParams, and addView runs only when attachToParent is true, which needs a
     * non-null parent.
     */
    @NonNull
    public static FragmentAddressBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_address, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Every child must be present, or a NullPointerException names the first missing id.
     */
    @NonNull
    public static FragmentAddressBinding bind(@NonNull View rootView) {
        // Kept outside the labelled block so the throw below can read the id whose lookup failed
        // last.
        int id;
        missingId: {
            id = R.id.address_list_layout;
            RelativeLayout addressListLayout = ViewBindings.findChildViewById(rootView, id);
            if (addressListLayout == null) {
                break missingId;
            }
            id = R.id.empty_view;
            LinearLayout emptyView = ViewBindings.findChildViewById(rootView, id);
            if (emptyView == null) {
                break missingId;
            }
            id = R.id.index_box;
            TextView indexBox = ViewBindings.findChildViewById(rootView, id);
            if (indexBox == null) {
                break missingId;
            }
            // An ExpandableListView is required under R.id.list_view. A view of another type there
            // fails the assignment with ClassCastException.
            id = R.id.list_view;
            ExpandableListView listView = ViewBindings.findChildViewById(rootView, id);
            if (listView == null) {
                break missingId;
            }
            id = R.id.not_exist_title;
            TextView notExistTitle = ViewBindings.findChildViewById(rootView, id);
            if (notExistTitle == null) {
                break missingId;
            }
            // Last lookup: if only not_exist_title_sub is absent, the five earlier checks pass and
            // the message names that id.
            id = R.id.not_exist_title_sub;
            TextView notExistTitleSub = ViewBindings.findChildViewById(rootView, id);
            if (notExistTitleSub == null) {
                break missingId;
            }
            // Reached only when all six lookups found a view. The root is cast to FrameLayout, so
            // a different root type throws here.
            return new FragmentAddressBinding((FrameLayout) rootView, addressListLayout, emptyView, indexBox, listView, notExistTitle, notExistTitleSub);
        }
        // Reached through a break. The name in package:type/entry form replaces the numeric id in
        // the message.
        String missingName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingName));
    }
}
