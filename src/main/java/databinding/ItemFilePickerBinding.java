/*
 * Holds the views of one file cell of the picker: a FrameLayout root with a photo image and a
 * selected-mark image. bind looks both children up by id under a given root and builds the
 * binding. The constructor takes views already found, and getRoot returns the stored root.
 */
package databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import net.daum.android.mail.R;

/**
 * View binding for layout media_store_file_picker_item.
 */
public final class ItemFilePickerBinding implements ViewBinding {

    @NonNull
    public final FrameLayout rootView;

    @NonNull
    public final ImageView gridItemPhotoImage;

    @NonNull
    public final ImageView gridItemSelectedMark;

    public ItemFilePickerBinding(@NonNull FrameLayout rootView, @NonNull ImageView gridItemPhotoImage, @NonNull ImageView gridItemSelectedMark) {
        this.rootView = rootView;
        this.gridItemPhotoImage = gridItemPhotoImage;
        this.gridItemSelectedMark = gridItemSelectedMark;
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
    public static ItemFilePickerBinding bind(@NonNull View rootView) {
        // id always holds the id tried last, so after a break it names the child that was not
        // found.
        int id;
        missingId: {
            id = R.id.grid_item_photoImage;
            ImageView gridItemPhotoImage = ViewBindings.findChildViewById(rootView, id);
            if (gridItemPhotoImage == null) {
                break missingId;
            }
            id = R.id.grid_item_selected_mark;
            ImageView gridItemSelectedMark = ViewBindings.findChildViewById(rootView, id);
            if (gridItemSelectedMark == null) {
                break missingId;
            }
            // The root is cast without a check, so a root that is not a FrameLayout fails here
            // with ClassCastException, after both children were found.
            return new ItemFilePickerBinding((FrameLayout) rootView, gridItemPhotoImage, gridItemSelectedMark);
        }
        String missingName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingName));
    }
}
