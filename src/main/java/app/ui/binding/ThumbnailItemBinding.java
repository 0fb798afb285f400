/*
 * Holds the views of one attachment thumbnail item: the thumbnail and its background, a file type
 * icon, the file name, two size labels and a delete button, under a FrameLayout root. It has no
 * bind or inflate method, so the caller finds each view and passes it to the constructor, and the
 * final fields then stay fixed to that item's views.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * View binding for layout write_attach_thumbnail_item.
 */
public final class ThumbnailItemBinding implements ViewBinding {

    @NonNull
    public final FrameLayout rootView;

    @NonNull
    public final ImageView deleteButton;

    @NonNull
    public final TextView fileName;

    /**
     * fileSize and fileSizeBig are two separate labels, each passed in on its own.
     */
    @NonNull
    public final TextView fileSize;

    @NonNull
    public final TextView fileSizeBig;

    @NonNull
    public final ImageView fileTypeIcon;

    @NonNull
    public final ImageView thumbnail;

    @NonNull
    public final ImageView thumbnailBg;

    public ThumbnailItemBinding(@NonNull FrameLayout rootView, @NonNull ImageView deleteButton, @NonNull TextView fileName, @NonNull TextView fileSize, @NonNull TextView fileSizeBig, @NonNull ImageView fileTypeIcon, @NonNull ImageView thumbnail, @NonNull ImageView thumbnailBg) {
        this.rootView = rootView;
        this.deleteButton = deleteButton;
        this.fileName = fileName;
        this.fileSize = fileSize;
        this.fileSizeBig = fileSizeBig;
        this.fileTypeIcon = fileTypeIcon;
        this.thumbnail = thumbnail;
        this.thumbnailBg = thumbnailBg;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }
}
