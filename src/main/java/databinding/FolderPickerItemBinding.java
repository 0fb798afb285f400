/*
 * Holds typed references to one folder cell of the picker grid: a FrameLayout root with a
 * thumbnail image, a title text and a count text. The views are passed in already found and stored
 * unchanged, and getRoot returns that stored root.
 */
package databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * View binding for layout media_store_folder_picker_item.
 */
public final class FolderPickerItemBinding implements ViewBinding {

    @NonNull
    public final FrameLayout rootView;

    @NonNull
    public final TextView gridItemCount;

    @NonNull
    public final ImageView gridItemPhotoImage;

    @NonNull
    public final TextView gridItemTitle;

    public FolderPickerItemBinding(@NonNull FrameLayout rootView, @NonNull TextView gridItemCount, @NonNull ImageView gridItemPhotoImage, @NonNull TextView gridItemTitle) {
        this.rootView = rootView;
        this.gridItemCount = gridItemCount;
        this.gridItemPhotoImage = gridItemPhotoImage;
        this.gridItemTitle = gridItemTitle;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }
}
