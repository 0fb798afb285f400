/*
 * Holds direct references to the views of one attachment list row, made either by inflating the
 * layout or by binding a root that already exists. inflate builds the view tree and hands the root
 * to bind. bind looks up each child by id in a fixed order and passes them all, with the root cast
 * to RelativeLayout, to the constructor. The fields are final and set once there, so callers read
 * them without any further lookups.
 */
package net.daum.android.mail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import net.daum.android.mail.R;

/**
 * View binding for layout list_attach_item_file.
 */
public final class ListAttachItemFileBinding implements ViewBinding {

    /**
     * The layout's root, returned by getRoot; bind fills it with the very view it was given.
     */
    @NonNull
    public final RelativeLayout rootView;

    @NonNull
    public final ImageView attachIcon;

    @NonNull
    public final RelativeLayout attachLayoutFile;

    @NonNull
    public final ImageView attachLayoutImage;

    @NonNull
    public final ImageView attachLayoutImageOutline;

    @NonNull
    public final ImageView attachLayoutImageRounding;

    @NonNull
    public final TextView listAttachFileName;

    @NonNull
    public final TextView listAttachFileSize;

    @NonNull
    public final RelativeLayout progressLayer;

    /**
     * Stores the views as given; the checks that each one was found happen only in bind.
     */
    public ListAttachItemFileBinding(@NonNull RelativeLayout rootView, @NonNull ImageView attachIcon, @NonNull RelativeLayout attachLayoutFile, @NonNull ImageView attachLayoutImage, @NonNull ImageView attachLayoutImageOutline, @NonNull ImageView attachLayoutImageRounding, @NonNull TextView listAttachFileName, @NonNull TextView listAttachFileSize, @NonNull RelativeLayout progressLayer) {
        this.rootView = rootView;
        this.attachIcon = attachIcon;
        this.attachLayoutFile = attachLayoutFile;
        this.attachLayoutImage = attachLayoutImage;
        this.attachLayoutImageOutline = attachLayoutImageOutline;
        this.attachLayoutImageRounding = attachLayoutImageRounding;
        this.listAttachFileName = listAttachFileName;
        this.listAttachFileSize = listAttachFileSize;
        this.progressLayer = progressLayer;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * A caller passing attachToParent true must also pass a parent, because the root is then added
     * to it with addView.
     */
    @NonNull
    public static ListAttachItemFileBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is passed with attachToRoot false, so the root gets layout params suited to
        // that parent without being attached yet; attaching is done by hand below, and only when
        // asked.
        View root = inflater.inflate(R.layout.list_attach_item_file, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Every child must be present, or a NullPointerException names the first missing id.
     */
    @NonNull
    public static ListAttachItemFileBinding bind(@NonNull View rootView) {
        // id always holds the id of the lookup in progress, so after a break it names the view
        // that was not found.
        int id;
        // Each break leaves the labeled block and skips the return. For example, if
        // attach_layout_image is absent, id stays R.id.attach_layout_image and the lookups after
        // it never run.
        missingId: {
            id = R.id.attach_icon;
            ImageView attachIcon = ViewBindings.findChildViewById(rootView, id);
            if (attachIcon == null) {
                break missingId;
            }
            id = R.id.attach_layout_file;
            RelativeLayout attachLayoutFile = ViewBindings.findChildViewById(rootView, id);
            if (attachLayoutFile == null) {
                break missingId;
            }
            id = R.id.attach_layout_image;
            ImageView attachLayoutImage = ViewBindings.findChildViewById(rootView, id);
            if (attachLayoutImage == null) {
                break missingId;
            }
            id = R.id.attach_layout_image_outline;
            ImageView attachLayoutImageOutline = ViewBindings.findChildViewById(rootView, id);
            if (attachLayoutImageOutline == null) {
                break missingId;
            }
            id = R.id.attach_layout_image_rounding;
            ImageView attachLayoutImageRounding = ViewBindings.findChildViewById(rootView, id);
            if (attachLayoutImageRounding == null) {
                break missingId;
            }
            id = R.id.list_attach_file_name;
            TextView listAttachFileName = ViewBindings.findChildViewById(rootView, id);
            if (listAttachFileName == null) {
                break missingId;
            }
            id = R.id.list_attach_file_size;
            TextView listAttachFileSize = ViewBindings.findChildViewById(rootView, id);
            if (listAttachFileSize == null) {
                break missingId;
            }
            id = R.id.progress_layer;
            RelativeLayout progressLayer = ViewBindings.findChildViewById(rootView, id);
            if (progressLayer == null) {
                break missingId;
            }
            // The root must itself be a RelativeLayout, or this cast throws ClassCastException
            // even when every child was found.
            return new ListAttachItemFileBinding((RelativeLayout) rootView, attachIcon, attachLayoutFile, attachLayoutImage, attachLayoutImageOutline, attachLayoutImageRounding, listAttachFileName, listAttachFileSize, progressLayer);
        }
        // Reached only through a break; the resource name of id turns the number into a readable
        // package, type and entry name for the message.
        String missingName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingName));
    }
}
