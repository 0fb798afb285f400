/*
 * Holds the views of one file picker list row as final fields: a RelativeLayout root, an icon, and
 * TextViews for the title, extension and day. The row's views are found elsewhere and passed in.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * View binding for layout file_picker_list_item.
 */
public final class FilePickerListItemBinding implements ViewBinding {

    @NonNull
    public final RelativeLayout rootView;

    @NonNull
    public final TextView day;

    @NonNull
    public final TextView ext;

    @NonNull
    public final ImageView icon;

    @NonNull
    public final TextView title;

    /**
     * Stores the views as passed; none is checked for null here.
     */
    public FilePickerListItemBinding(@NonNull RelativeLayout rootView, @NonNull TextView day, @NonNull TextView ext, @NonNull ImageView icon, @NonNull TextView title) {
        this.rootView = rootView;
        this.day = day;
        this.ext = ext;
        this.icon = icon;
        this.title = title;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }
}
