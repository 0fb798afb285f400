/*
 * Holds typed references to the views of the folder picker grid screen: a LinearLayout root, the
 * GridView, the FrameLayout wrapped around it and two ImageViews. The constructor only stores the
 * references it is given, so the caller must already have found each view. getRoot hands back the
 * same root it received.
 */
package databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * View binding for layout media_store_folder_picker_main_grid.
 */
public final class FolderPickerBinding implements ViewBinding {

    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final GridView fileGrid;

    @NonNull
    public final FrameLayout gridWrap;

    @NonNull
    public final ImageView imageCameraBtn;

    @NonNull
    public final ImageView imageCloseBtn;

    public FolderPickerBinding(@NonNull LinearLayout rootView, @NonNull GridView fileGrid, @NonNull FrameLayout gridWrap, @NonNull ImageView imageCameraBtn, @NonNull ImageView imageCloseBtn) {
        this.rootView = rootView;
        this.fileGrid = fileGrid;
        this.gridWrap = gridWrap;
        this.imageCameraBtn = imageCameraBtn;
        this.imageCloseBtn = imageCloseBtn;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }
}
