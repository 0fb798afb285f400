/*
 * Binds the file picker layout to typed fields: bind takes a root that the caller has already
 * inflated, looks up its nine children by id in a fixed order, and passes them with the root to
 * the constructor, which stores each in a final field. getRoot gives back that same root as a
 * RelativeLayout.
 */
package databinding;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import net.daum.android.mail.R;

/**
 * View binding for layout media_store_file_picker_main_new.
 */
public final class FilePickerBinding implements ViewBinding {

    /**
     * The same view that was passed to bind, held with its RelativeLayout type.
     */
    @NonNull
    public final RelativeLayout rootView;

    @NonNull
    public final TextView attachBtn;

    @NonNull
    public final ImageView backBtn;

    @NonNull
    public final ImageView backBtnWhite;

    @NonNull
    public final GridView fileGrid;

    @NonNull
    public final LinearLayout fileListTitleChecked;

    @NonNull
    public final LinearLayout fileListTitleNormal;

    @NonNull
    public final TextView imageCount;

    @NonNull
    public final TextView imageTitle;

    @NonNull
    public final TextView imageTotalSize;

    /**
     * Parameters follow the order in which bind looks the views up; each one is non-null when the
     * object is built through bind.
     */
    public FilePickerBinding(@NonNull RelativeLayout rootView, @NonNull TextView attachBtn, @NonNull ImageView backBtn, @NonNull ImageView backBtnWhite, @NonNull GridView fileGrid, @NonNull LinearLayout fileListTitleChecked, @NonNull LinearLayout fileListTitleNormal, @NonNull TextView imageCount, @NonNull TextView imageTitle, @NonNull TextView imageTotalSize) {
        this.rootView = rootView;
        this.attachBtn = attachBtn;
        this.backBtn = backBtn;
        this.backBtnWhite = backBtnWhite;
        this.fileGrid = fileGrid;
        this.fileListTitleChecked = fileListTitleChecked;
        this.fileListTitleNormal = fileListTitleNormal;
        this.imageCount = imageCount;
        this.imageTitle = imageTitle;
        this.imageTotalSize = imageTotalSize;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * Every child must be present, or a NullPointerException names the first missing id.
     */
    @NonNull
    public static FilePickerBinding bind(@NonNull View rootView) {
        // id holds the id being looked up; on a miss the labelled block is left with id naming
        // that view. When several children are missing, only the first in lookup order is
        // reported, attach_btn before back_btn and so on.
        int id;
        missingId: {
            id = R.id.attach_btn;
            TextView attachBtn = ViewBindings.findChildViewById(rootView, id);
            if (attachBtn == null) {
                break missingId;
            }
            id = R.id.back_btn;
            ImageView backBtn = ViewBindings.findChildViewById(rootView, id);
            if (backBtn == null) {
                break missingId;
            }
            id = R.id.back_btn_white;
            ImageView backBtnWhite = ViewBindings.findChildViewById(rootView, id);
            if (backBtnWhite == null) {
                break missingId;
            }
            id = R.id.fileGrid;
            GridView fileGrid = ViewBindings.findChildViewById(rootView, id);
            if (fileGrid == null) {
                break missingId;
            }
            id = R.id.file_list_title_checked;
            LinearLayout fileListTitleChecked = ViewBindings.findChildViewById(rootView, id);
            if (fileListTitleChecked == null) {
                break missingId;
            }
            id = R.id.file_list_title_normal;
            LinearLayout fileListTitleNormal = ViewBindings.findChildViewById(rootView, id);
            if (fileListTitleNormal == null) {
                break missingId;
            }
            id = R.id.image_count;
            TextView imageCount = ViewBindings.findChildViewById(rootView, id);
            if (imageCount == null) {
                break missingId;
            }
            id = R.id.image_title;
            TextView imageTitle = ViewBindings.findChildViewById(rootView, id);
            if (imageTitle == null) {
                break missingId;
            }
            // image_total_size is the last lookup; getting past it means all nine children were
            // found.
            id = R.id.image_total_size;
            TextView imageTotalSize = ViewBindings.findChildViewById(rootView, id);
            if (imageTotalSize == null) {
                break missingId;
            }
            // The root must be a RelativeLayout, or this cast throws ClassCastException even when
            // every child is present.
            return new FilePickerBinding((RelativeLayout) rootView, attachBtn, backBtn, backBtnWhite, fileGrid, fileListTitleChecked, fileListTitleNormal, imageCount, imageTitle, imageTotalSize);
        }
        // getResourceName turns the numeric id into its full resource name for the message, for
        // example a name ending in id/back_btn when that child is missing.
        String missingName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingName));
    }
}
