/*
 * Holds the views of a header bar with a back icon, a title and an action label with its icon, in
 * one of two layouts told apart by layoutType. The constructor taking an ImageView sets type 0,
 * and the one taking a ViewWrapperBinding sets type 1 and takes the back-click view from that
 * wrapper's root. bind looks up each child by id on an inflated view, builds a type 0 binding, and
 * throws NullPointerException naming the first id it cannot find.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import androidx.viewbinding.ViewBinding;
import net.daum.android.mail.R;
import androidx.viewbinding.ViewBindings;

public final class ActionBarBinding implements ViewBinding {
   /**
    * 0 means prevIcon holds an ImageView and 1 means it holds a ViewWrapperBinding, so prevIcon
    * must be cast according to this value.
    */
   public final int layoutType;

   @NonNull
   public final LinearLayout rootView;

   public final TextView action;

   public final ImageView actionIcon;

   public final LinearLayout actionLayer;

   /**
    * Typed as Object so it can hold either variant described by layoutType.
    */
   public final Object prevIcon;

   public final TextView title;

   /** Same view as title, under the name its id gives. */
   public final TextView titleText;

   /** The view that takes back clicks: prevIcon itself, or the root of its wrapper. */
   public final View iconHolder;

   /** The whole header layer, the same view as rootView. */
   public final LinearLayout iconLayer;

   public ActionBarBinding(@NonNull LinearLayout rootView, TextView action,
       ImageView actionIcon, LinearLayout actionLayer,
       ImageView prevIcon, TextView title) {
     layoutType = 0;
     this.rootView = rootView;
     this.action = action;
     this.actionIcon = actionIcon;
     this.actionLayer = actionLayer;
     this.prevIcon = prevIcon;
     this.title = title;
     this.titleText = this.title;
     this.iconHolder = prevIcon;
     this.iconLayer = rootView;
   }

   /**
    * The argument order differs from the type 0 constructor, and prevIcon must not be null because
    * its root is read below.
    */
   public ActionBarBinding(@NonNull LinearLayout rootView, TextView action, TextView title,
       LinearLayout actionLayer, ViewWrapperBinding prevIcon, ImageView actionIcon) {
     layoutType = 1;
     this.rootView = rootView;
     this.action = action;
     this.title = title;
     this.actionLayer = actionLayer;
     this.prevIcon = prevIcon;
     this.actionIcon = actionIcon;
     this.titleText = this.title;
     // The wrapper's root supplies the clickable view, so iconHolder is a plain View in both
     // layouts.
     this.iconHolder = prevIcon.getRoot();
     this.iconLayer = rootView;
   }

   @NonNull
   @Override
   public View getRoot() {
     return rootView;
   }

   @NonNull
   public static ActionBarBinding bind(@NonNull View rootView) {
     int id;
     // Each failed lookup breaks out of this block with id still set to the id that failed, so the
     // code after the block can name it.
     missingId: {
       id = R.id.action;
       TextView action = (TextView) ViewBindings.findChildViewById(rootView, id);
       if (action == null) {
         break missingId;
       }

       id = R.id.action_icon;
       ImageView actionIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
       if (actionIcon == null) {
         break missingId;
       }

       // Looked up only to require its presence; the view is not kept in the binding.
       id = R.id.cutout_area_padding;
       View cutoutAreaPadding = ViewBindings.findChildViewById(rootView, id);
       if (cutoutAreaPadding == null) {
         break missingId;
       }

       // The root itself serves as both rootView and actionLayer of the result.
       LinearLayout actionLayer = (LinearLayout) rootView;

       id = R.id.prev_icon;
       ImageView prevIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
       if (prevIcon == null) {
         break missingId;
       }

       id = R.id.title;
       TextView title = (TextView) ViewBindings.findChildViewById(rootView, id);
       if (title == null) {
         break missingId;
       }

       return new ActionBarBinding(actionLayer, action, actionIcon, actionLayer,
           prevIcon, title);
     }
     // getResourceName turns the numeric id into its resource name for the message; control
     // reaches here only through a break.
     String missingId = rootView.getResources().getResourceName(id);
     throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }
}
