/*
 * Holds typed references to the four child views of a picture grid item, whose root is a
 * FrameLayout. The static bind method looks each child up by id in a fixed order and builds the
 * binding only after all four are found. The constructor stores whatever views it is given, so
 * code that already holds the views can skip the lookups. getRoot hands back the same root view
 * passed in.
 */
package binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import net.daum.android.mail.R;

/**
 * View binding for layout read_attachment_grid_item_picture.
 */
public final class AttachGridImageItemBinding implements ViewBinding {

    @NonNull
    public final FrameLayout rootView;

    @NonNull
    public final ImageView attachGridItemImg;

    @NonNull
    public final ImageView attachGridItemShadow;

    @NonNull
    public final TextView attachGridItemSize;

    @NonNull
    public final TextView attachGridItemTxt;

    /**
     * Stores the given views as they are, with no lookups or null checks; bind is the only path
     * here that verifies them.
     */
    public AttachGridImageItemBinding(@NonNull FrameLayout rootView, @NonNull ImageView attachGridItemImg, @NonNull ImageView attachGridItemShadow, @NonNull TextView attachGridItemSize, @NonNull TextView attachGridItemTxt) {
        this.rootView = rootView;
        this.attachGridItemImg = attachGridItemImg;
        this.attachGridItemShadow = attachGridItemShadow;
        this.attachGridItemSize = attachGridItemSize;
        this.attachGridItemTxt = attachGridItemTxt;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * Every child must be present, or a NullPointerException names the first missing id.
     */
    @NonNull
    public static AttachGridImageItemBinding bind(@NonNull View rootView) {
        // id is declared outside the labelled block so that, after a break, it still holds the id
        // of the lookup that failed, and the error message can name it.
        int id;
        // Each step sets id before its lookup, and a null result breaks out at once, so the later
        // children are not searched and only the first missing one is reported.
        missingId: {
            id = R.id.attach_grid_item_img;
            ImageView attachGridItemImg = ViewBindings.findChildViewById(rootView, id);
            if (attachGridItemImg == null) {
                break missingId;
            }
            id = R.id.attach_grid_item_shadow;
            ImageView attachGridItemShadow = ViewBindings.findChildViewById(rootView, id);
            if (attachGridItemShadow == null) {
                break missingId;
            }
            id = R.id.attach_grid_item_size;
            TextView attachGridItemSize = ViewBindings.findChildViewById(rootView, id);
            if (attachGridItemSize == null) {
                break missingId;
            }
            id = R.id.attach_grid_item_txt;
            TextView attachGridItemTxt = ViewBindings.findChildViewById(rootView, id);
            if (attachGridItemTxt == null) {
                break missingId;
            }
            // The cast assumes rootView is a FrameLayout; any other view type throws
            // ClassCastException here instead of the missing-view error.
            return new AttachGridImageItemBinding((FrameLayout) rootView, attachGridItemImg, attachGridItemShadow, attachGridItemSize, attachGridItemTxt);
        }
        // This line runs only after a break. getResourceName turns the failing id into its
        // resource name.
        String missingName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingName));
    }
}
