/*
 * Binds one row of an attachment list: a LinearLayout with a divider, a file name text, a file
 * size text, an icon and a delete button. inflate creates the row from write_attach_list_item and
 * hands its root to bind. bind looks up the five children in order and builds the binding only
 * when every one is found. The constructor alone just stores views the caller already has.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import net.daum.android.mail.R;

/**
 * View binding for layout write_attach_list_item.
 */
public final class WriteAttachListItemBinding implements ViewBinding {

    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final View attachListDivider;

    @NonNull
    public final TextView attachListFileName;

    @NonNull
    public final TextView attachListFileSize;

    @NonNull
    public final ImageView attachListIcon;

    @NonNull
    public final ImageView deleteButton;

    public WriteAttachListItemBinding(@NonNull LinearLayout rootView, @NonNull View attachListDivider, @NonNull TextView attachListFileName, @NonNull TextView attachListFileSize, @NonNull ImageView attachListIcon, @NonNull ImageView deleteButton) {
        this.rootView = rootView;
        this.attachListDivider = attachListDivider;
        this.attachListFileName = attachListFileName;
        this.attachListFileSize = attachListFileSize;
        this.attachListIcon = attachListIcon;
        this.deleteButton = deleteButton;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static WriteAttachListItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // inflate is told not to attach, so it returns the row itself rather than the parent;
        // passing parent still lets the row's XML layout params be applied.
        View root = inflater.inflate(R.layout.write_attach_list_item, parent, false);
        // When attachToParent is true the parent must be given, since addView is called on it
        // directly; the row is then appended as the parent's last child.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Every child must be present, or a NullPointerException names the first missing id.
     */
    @NonNull
    public static WriteAttachListItemBinding bind(@NonNull View rootView) {
        int id;
        // Order: divider, file name, file size, icon, delete button. For a row missing both the
        // size text and the delete button, id stops at R.id.attach_list_file_size, so only that
        // one is reported.
        missingId: {
            id = R.id.attach_list_divider;
            View attachListDivider = ViewBindings.findChildViewById(rootView, id);
            if (attachListDivider == null) {
                break missingId;
            }
            id = R.id.attach_list_file_name;
            TextView attachListFileName = ViewBindings.findChildViewById(rootView, id);
            if (attachListFileName == null) {
                break missingId;
            }
            id = R.id.attach_list_file_size;
            TextView attachListFileSize = ViewBindings.findChildViewById(rootView, id);
            if (attachListFileSize == null) {
                break missingId;
            }
            id = R.id.attach_list_icon;
            ImageView attachListIcon = ViewBindings.findChildViewById(rootView, id);
            if (attachListIcon == null) {
                break missingId;
            }
            id = R.id.delete_button;
            ImageView deleteButton = ViewBindings.findChildViewById(rootView, id);
            if (deleteButton == null) {
                break missingId;
            }
            // Casting the root assumes the layout's top view is a LinearLayout; any other type
            // throws ClassCastException here.
            return new WriteAttachListItemBinding((LinearLayout) rootView, attachListDivider, attachListFileName, attachListFileSize, attachListIcon, deleteButton);
        }
        String missingName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingName));
    }
}
