/*
 * Binds one row of an attachment list. inflate inflates read_attachment_list_item without
 * attaching it, finds eight child views by id, and passes seven of them to the constructor; the
 * divider is only required to exist. A failed lookup sends control to a NullPointerException that
 * names the missing id. The constructor also sets six shorter-named aliases that refer to the same
 * view objects as the fields they copy.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.github.rahatarmanahmed.cpv.CircularProgressView;

import androidx.viewbinding.ViewBinding;
import net.daum.android.mail.R;
import androidx.viewbinding.ViewBindings;

public final class ReadAttachmentItemBinding implements ViewBinding {
   @NonNull
   public final LinearLayout rootView;

   @NonNull
   public final LinearLayout readAttachmentDownloadPhoneLayer;

   @NonNull
   public final CircularProgressView readAttachmentDownloadProgress;

   @NonNull
   public final LinearLayout readAttachmentDownloadProgressLayer;

   @NonNull
   public final RelativeLayout readAttachmentItemLayer;

   @NonNull
   public final TextView readAttachmentThumbnail;

   @NonNull
   public final TextView readAttachmentTitleText;

    /** Same view as readAttachmentDownloadProgress, under the name its id gives. */
    public final CircularProgressView downloadProgress;

    /** Same view as readAttachmentDownloadProgressLayer, under the name its id gives. */
    public final LinearLayout downloadProgressLayer;

    /** Same view as readAttachmentDownloadPhoneLayer, under the name its id gives. */
    public final LinearLayout downloadPhoneLayer;

    /** Same view as readAttachmentThumbnail, under the name its id gives. */
    public final TextView thumbnailView;

    /** Same view as readAttachmentTitleText, under the name its id gives. */
    public final TextView titleView;

    /** Same view as readAttachmentItemLayer, under the name its id gives. */
    public final RelativeLayout itemLayer;

   /**
    * Declared apart from the other child views and given no alias.
    */
   @NonNull
   public final LinearLayout readAttachmentOpen;


   /**
    * Only stores references and sets the aliases; it performs no lookups or null checks itself.
    */
   public ReadAttachmentItemBinding(@NonNull LinearLayout rootView,
       @NonNull LinearLayout readAttachmentDownloadPhoneLayer,
       @NonNull CircularProgressView readAttachmentDownloadProgress,
       @NonNull LinearLayout readAttachmentDownloadProgressLayer,
       @NonNull RelativeLayout readAttachmentItemLayer, @NonNull TextView readAttachmentThumbnail,
       @NonNull TextView readAttachmentTitleText, @NonNull LinearLayout readAttachmentOpen) {
     this.rootView = rootView;
     this.readAttachmentOpen = readAttachmentOpen;
     this.readAttachmentDownloadPhoneLayer = readAttachmentDownloadPhoneLayer;
     this.readAttachmentDownloadProgress = readAttachmentDownloadProgress;
     this.readAttachmentDownloadProgressLayer = readAttachmentDownloadProgressLayer;
     this.readAttachmentItemLayer = readAttachmentItemLayer;
     this.readAttachmentThumbnail = readAttachmentThumbnail;
     this.readAttachmentTitleText = readAttachmentTitleText;
       // The aliases must come after the fields they read, since reading a blank final field
       // through this before it is assigned does not compile.
       this.downloadProgress = this.readAttachmentDownloadProgress;
        this.downloadProgressLayer = this.readAttachmentDownloadProgressLayer;
        this.downloadPhoneLayer = this.readAttachmentDownloadPhoneLayer;
        this.thumbnailView = this.readAttachmentThumbnail;
        this.titleView = this.readAttachmentTitleText;
        this.itemLayer = this.readAttachmentItemLayer;
    }

   @Override
   @NonNull
   public View getRoot() {
     return rootView;
   }

   /**
    * attachToRoot is false, so the row is returned unattached and the parent only supplies layout
    * parameters; a null parent is accepted.
    */
   @NonNull
   public static ReadAttachmentItemBinding inflate(@NonNull LayoutInflater inflater,
       @Nullable LinearLayout parent) {
     View rootView = inflater.inflate(R.layout.read_attachment_list_item, parent, false);
     int id;
     // On any failed lookup, break leaves this block with id holding the id that failed.
     missingId: {
       // Required to exist, but neither stored nor passed to the constructor.
       id = R.id.attach_list_item_divider;
       View attachListItemDivider = ViewBindings.findChildViewById(rootView, id);
       if (attachListItemDivider == null) {
         break missingId;
       }

       id = R.id.read_attachment_download_phone_layer;
       LinearLayout readAttachmentDownloadPhoneLayer = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
       if (readAttachmentDownloadPhoneLayer == null) {
         break missingId;
       }

       id = R.id.read_attachment_download_progress;
       CircularProgressView readAttachmentDownloadProgress = (CircularProgressView) ViewBindings.findChildViewById(rootView, id);
       if (readAttachmentDownloadProgress == null) {
         break missingId;
       }

       id = R.id.read_attachment_download_progress_layer;
       LinearLayout readAttachmentDownloadProgressLayer = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
       if (readAttachmentDownloadProgressLayer == null) {
         break missingId;
       }

       id = R.id.read_attachment_item_layer;
       RelativeLayout readAttachmentItemLayer = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
       if (readAttachmentItemLayer == null) {
         break missingId;
       }

       id = R.id.read_attachment_thumbnail;
       TextView readAttachmentThumbnail = (TextView) ViewBindings.findChildViewById(rootView, id);
       if (readAttachmentThumbnail == null) {
         break missingId;
       }

       id = R.id.read_attachment_title_text;
       TextView readAttachmentTitleText = (TextView) ViewBindings.findChildViewById(rootView, id);
       if (readAttachmentTitleText == null) {
         break missingId;
       }

       id = R.id.read_attachment_open;
       LinearLayout readAttachmentOpen = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
       if (readAttachmentOpen == null) {
         break missingId;
       }

       // The cast assumes the layout's root is a LinearLayout and throws ClassCastException
       // otherwise.
       return new ReadAttachmentItemBinding((LinearLayout) rootView, readAttachmentDownloadPhoneLayer, readAttachmentDownloadProgress, readAttachmentDownloadProgressLayer, readAttachmentItemLayer, readAttachmentThumbnail, readAttachmentTitleText, readAttachmentOpen);
     }
     // For example, if read_attachment_thumbnail is absent, the five lookups before it pass, id
     // equals R.id.read_attachment_thumbnail, and the message ends with that id's full resource
     // name.
     String missingId = rootView.getResources().getResourceName(id);
     throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }
}
