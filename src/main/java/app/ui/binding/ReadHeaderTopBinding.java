/*
 * Binds the top header of the read screen: the sender profile and name, the receive time, a more
 * button and a reminder indicator under one RelativeLayout root. bind looks up each child by id in
 * a fixed order and passes the results to the constructor. A missing child ends binding with an
 * exception naming the first absent id, and every field is final and set once.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import androidx.viewbinding.ViewBinding;
import net.daum.android.mail.R;
import androidx.viewbinding.ViewBindings;

/**
 * Header views of the read screen. An instance is built only by bind or by the constructor
 * directly.
 */
public final class ReadHeaderTopBinding implements ViewBinding {
   @NonNull
   public final RelativeLayout rootView;

   @NonNull
   public final TextView profileFrom;

   @NonNull
   public final LinearLayout readFromTextLayer;

   @NonNull
   public final LinearLayout readHeaderMore;

   @NonNull
   public final ImageView readHeaderMoreBtn;

   /**
    * Filled from its own constructor argument; bind passes the root here as well, while a direct
    * constructor call may pass another view.
    */
   @NonNull
   public final RelativeLayout rootLayout;

   @NonNull
   public final TextView readProfile;

   @NonNull
   public final TextView readReceiveTime;

   @NonNull
   public final LinearLayout reminder;

   @NonNull
   public final ImageView reminderIcon;

    /** Same view as rootLayout, under the name its id gives. */
    public final RelativeLayout readHeaderTopLayerWrap;


   /**
    * rootLayout is a separate parameter from rootView, and readHeaderTopLayerWrap is copied from
    * rootLayout, not from rootView.
    */
   public ReadHeaderTopBinding(@NonNull RelativeLayout rootView, @NonNull TextView profileFrom,
       @NonNull LinearLayout readFromTextLayer, @NonNull LinearLayout readHeaderMore,
       @NonNull ImageView readHeaderMoreBtn, @NonNull RelativeLayout rootLayout,
       @NonNull TextView readProfile, @NonNull TextView readReceiveTime,
       @NonNull LinearLayout reminder, @NonNull ImageView reminderIcon) {
     this.rootView = rootView;
     this.profileFrom = profileFrom;
     this.readFromTextLayer = readFromTextLayer;
     this.readHeaderMore = readHeaderMore;
     this.readHeaderMoreBtn = readHeaderMoreBtn;
     this.rootLayout = rootLayout;
     this.readProfile = readProfile;
     this.readReceiveTime = readReceiveTime;
     this.reminder = reminder;
     this.reminderIcon = reminderIcon;
       // Reads the field assigned a few lines above, so it always holds whatever rootLayout holds.
       this.readHeaderTopLayerWrap = this.rootLayout;
    }

   @Override
   @NonNull
   public View getRoot() {
     // Declared as View, unlike the other bindings here, so callers that need the RelativeLayout
     // type use rootView.
     return rootView;
   }

   /**
    * Binds an already inflated view rather than inflating one. rootView must be a RelativeLayout
    * that contains every ID checked below; otherwise this throws.
    */
   @NonNull
   public static ReadHeaderTopBinding bind(@NonNull View rootView) {
     int id;
     // Each lookup sets id first, so a break carries the first absent id out of the labeled block
     // to the error below.
     missingId: {
       id = R.id.profile_from;
       TextView profileFrom = (TextView) ViewBindings.findChildViewById(rootView, id);
       if (profileFrom == null) {
         break missingId;
       }

       id = R.id.read_from_text_layer;
       LinearLayout readFromTextLayer = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
       if (readFromTextLayer == null) {
         break missingId;
       }

       id = R.id.read_header_more;
       LinearLayout readHeaderMore = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
       if (readHeaderMore == null) {
         break missingId;
       }

       id = R.id.read_header_more_btn;
       ImageView readHeaderMoreBtn = (ImageView) ViewBindings.findChildViewById(rootView, id);
       if (readHeaderMoreBtn == null) {
         break missingId;
       }

       // The cast runs only after four lookups succeed. A root of another class that has those
       // views throws ClassCastException, not the missing-view error.
       RelativeLayout rootView_ = (RelativeLayout) rootView;

       id = R.id.read_profile;
       TextView readProfile = (TextView) ViewBindings.findChildViewById(rootView, id);
       if (readProfile == null) {
         break missingId;
       }

       id = R.id.read_profile_layer;
       RelativeLayout readProfileLayer = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
       if (readProfileLayer == null) {
         break missingId;
       }

       id = R.id.read_receive_time;
       TextView readReceiveTime = (TextView) ViewBindings.findChildViewById(rootView, id);
       if (readReceiveTime == null) {
         break missingId;
       }

       id = R.id.reminder;
       LinearLayout reminder = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
       if (reminder == null) {
         break missingId;
       }

       id = R.id.reminder_icon;
       ImageView reminderIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
       if (reminderIcon == null) {
         break missingId;
       }

       // rootView_ fills both the rootView and rootLayout slots, so after bind the header root is
       // reachable as rootView, rootLayout and readHeaderTopLayerWrap.
       return new ReadHeaderTopBinding(rootView_, profileFrom, readFromTextLayer, readHeaderMore, readHeaderMoreBtn, rootView_, readProfile, readReceiveTime, reminder, reminderIcon);
     }
     // getResourceName returns the full "package:type/entry" name of the first ID that was not
     // found.
     String missingId = rootView.getResources().getResourceName(id);
     throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }
}
