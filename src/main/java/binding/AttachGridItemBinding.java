/*
 * Holds typed references to the five child views of a file grid item: the file-type background,
 * the size text, the name text, a circular progress view and the layer around it. The root is a
 * FrameLayout. The static bind method finds each child by id in a fixed order and constructs the
 * binding only when all five are present. The constructor just stores the views it receives, and
 * getRoot returns the root unchanged.
 */
package binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import net.daum.android.mail.R;

/**
 * View binding for layout read_attachment_grid_item_file.
 */
public final class AttachGridItemBinding implements ViewBinding {

    @NonNull
    public final FrameLayout rootView;

    @NonNull
    public final TextView attachGridItemFileTypeBg;

    @NonNull
    public final TextView attachGridItemSize;

    @NonNull
    public final TextView attachGridItemTxt;

    @NonNull
    public final CircularProgressView progress;

    @NonNull
    public final LinearLayout progressLayer;

    /**
     * Assigns each argument to its field without checking it. Views passed here skip the lookups
     * that bind performs.
     */
    public AttachGridItemBinding(@NonNull FrameLayout rootView, @NonNull TextView attachGridItemFileTypeBg, @NonNull TextView attachGridItemSize, @NonNull TextView attachGridItemTxt, @NonNull CircularProgressView progress, @NonNull LinearLayout progressLayer) {
        this.rootView = rootView;
        this.attachGridItemFileTypeBg = attachGridItemFileTypeBg;
        this.attachGridItemSize = attachGridItemSize;
        this.attachGridItemTxt = attachGridItemTxt;
        this.progress = progress;
        this.progressLayer = progressLayer;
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
    public static AttachGridItemBinding bind(@NonNull View rootView) {
        // id lives outside the labelled block so that it still holds the failing lookup's id after
        // a break, which the thrown message relies on.
        int id;
        // Lookups run in the order listed, and the first null result ends the block. For example,
        // if both progress and progress_layer are missing, only progress is named.
        missingId: {
            id = R.id.attach_grid_item_file_type_bg;
            TextView attachGridItemFileTypeBg = ViewBindings.findChildViewById(rootView, id);
            if (attachGridItemFileTypeBg == null) {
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
            // The progress view is looked up by the generic id progress, and progress_layer comes
            // after it.
            id = R.id.progress;
            CircularProgressView progress = ViewBindings.findChildViewById(rootView, id);
            if (progress == null) {
                break missingId;
            }
            id = R.id.progress_layer;
            LinearLayout progressLayer = ViewBindings.findChildViewById(rootView, id);
            if (progressLayer == null) {
                break missingId;
            }
            // Reached only when all five lookups succeed. The cast requires rootView to be a
            // FrameLayout, or a ClassCastException is thrown instead.
            return new AttachGridItemBinding((FrameLayout) rootView, attachGridItemFileTypeBg, attachGridItemSize, attachGridItemTxt, progress, progressLayer);
        }
        // Runs only after a break. The resource name of the failing id is put into the
        // NullPointerException message.
        String missingName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingName));
    }
}
