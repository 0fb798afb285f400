/*
 * Binds a related-message row. inflate inflates read_related_message_item, adds it to the parent
 * on request, and bind finds six child views by id before calling the second constructor. The
 * first constructor takes other views but keeps only the root, leaving each child field null when
 * a binding is built through it.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import androidx.viewbinding.ViewBinding;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import net.daum.android.mail.R;

public final class RelativeLayoutBinding implements ViewBinding {
   @NonNull
   public final RelativeLayout rootView;
   /**
    * Not annotated NonNull, since the first constructor leaves this and the other child fields
    * null.
    */
   public final TextView sender;

   public final TextView date;

   public final TextView preview;

   public final ImageView attachmentIcon;

   public final TextView folder;

   public final TextView profile;


   /**
    * Keeps only rootView0; none of the six view arguments is stored.
    */
   public RelativeLayoutBinding(@NonNull RelativeLayout rootView0, @NonNull ImageView imageView,
       @NonNull TextView textView, @NonNull TextView reservationTime, @NonNull TextView deleteTime,
       @NonNull TextView conversationListViewBtn, @NonNull TextView subjectViewBtn) {
     this.rootView = rootView0;
     this.sender = null;
     this.date = null;
     this.preview = null;
     this.attachmentIcon = null;
     this.folder = null;
     this.profile = null;
   }

   /**
    * The related-message row.
    */
   public RelativeLayoutBinding(@NonNull RelativeLayout rootView0, @NonNull TextView date,
       @NonNull TextView folder, @NonNull TextView preview, @NonNull TextView profile,
       @NonNull TextView sender, @NonNull ImageView attachmentIcon) {
     this.rootView = rootView0;
     this.sender = sender;
     this.date = date;
     this.preview = preview;
     this.attachmentIcon = attachmentIcon;
     this.folder = folder;
     this.profile = profile;
   }

   @Override
   @NonNull
   public View getRoot() {
     return rootView;
   }

    @NonNull
    public static RelativeLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated unattached and added by hand, so the returned root is the new row, not the
        // parent.
        View root = inflater.inflate(R.layout.read_related_message_item, parent, false);
        if (attachToParent) {
            // A null parent with attachToParent true throws NullPointerException here.
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Every child must be present, or a NullPointerException names the first missing id.
     */
    @NonNull
    public static RelativeLayoutBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // Lookups run in the order attachment_icon, date, folder, preview, profile, sender,
            // and the first one that fails is the id reported.
            id = R.id.attachment_icon;
            ImageView attachmentIcon = ViewBindings.findChildViewById(rootView, id);
            if (attachmentIcon == null) {
                break missingId;
            }
            id = R.id.date;
            TextView date = ViewBindings.findChildViewById(rootView, id);
            if (date == null) {
                break missingId;
            }
            id = R.id.folder;
            TextView folder = ViewBindings.findChildViewById(rootView, id);
            if (folder == null) {
                break missingId;
            }
            id = R.id.preview;
            TextView preview = ViewBindings.findChildViewById(rootView, id);
            if (preview == null) {
                break missingId;
            }
            id = R.id.profile;
            TextView profile = ViewBindings.findChildViewById(rootView, id);
            if (profile == null) {
                break missingId;
            }
            id = R.id.sender;
            TextView sender = ViewBindings.findChildViewById(rootView, id);
            if (sender == null) {
                break missingId;
            }
            // Arguments follow the constructor's order, not the lookup order; the root must be a
            // RelativeLayout or the cast throws ClassCastException.
            return new RelativeLayoutBinding((RelativeLayout) rootView, date, folder, preview, profile, sender, attachmentIcon);
        }
        String missingName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingName));
    }
}
