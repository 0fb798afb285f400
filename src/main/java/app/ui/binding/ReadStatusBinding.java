/*
 * Holds the views of status bars on a read screen, in three variants told apart by bindingType.
 * bind builds type 1 from a reload layout with a failure message, refresh icon and refresh text;
 * bindImageToggle builds type 2 from two image-toggle controls and their layers; the
 * CoordinatorLayout constructor builds type 0. The generic fields actionLayer, messageText,
 * messageLayer, iconView and labelView hold a different view per variant, and each id-named alias
 * points at one of those same objects.
 */
package app.ui.binding;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import androidx.viewbinding.ViewBinding;
import net.daum.android.mail.R;
import androidx.viewbinding.ViewBindings;

public final class ReadStatusBinding implements ViewBinding {
   /**
    * Type 0 makes getRoot return actionLayer; any other value returns rootView.
    */
   public final int bindingType;

   /**
    * Not annotated NonNull; both constructors set it directly from an argument.
    */
   public final LinearLayout rootView;

   public final ViewGroup actionLayer;

   /**
    * readLoadingFailMessage and readToggleImageAddressBtn both alias this field, so they are the
    * same object in every variant.
    */
   public final View messageText;

   public final View messageLayer;

   public final View iconView;

   public final View labelView;

    /** Same view as actionLayer, under the name its id gives. */
    public final ViewGroup btnReadReload;

    /** Same view as messageText, under the name its id gives. */
    public final View readLoadingFailMessage;

    /** Same view as messageText, under the name its id gives. */
    public final View readToggleImageAddressBtn;

    /** Same view as messageLayer, under the name its id gives. */
    public final View readToggleImageAddressLayer;

    /** Same view as iconView, under the name its id gives. */
    public final View readToggleImageBtn;

    /** Same view as labelView, under the name its id gives. */
    public final View readToggleImageLayer;


   /**
    * Used by bind with type 1 and by bindImageToggle with type 2; getRoot returns rootView for any
    * value other than 0.
    */
   public ReadStatusBinding(LinearLayout rootView, LinearLayout actionLayer, TextView messageText,
       LinearLayout messageLayer, View iconView, View labelView, int bindingType) {
     this.bindingType = bindingType;
     this.rootView = rootView;
     this.actionLayer = actionLayer;
     this.messageText = messageText;
     this.messageLayer = messageLayer;
     this.iconView = iconView;
     this.labelView = labelView;
       this.btnReadReload = this.actionLayer;
        this.readLoadingFailMessage = this.messageText;
        this.readToggleImageAddressBtn = this.messageText;
        this.readToggleImageAddressLayer = this.messageLayer;
        this.readToggleImageBtn = this.iconView;
        this.readToggleImageLayer = this.labelView;
    }

   /**
    * Sets type 0, so getRoot returns actionLayer as a CoordinatorLayout while the rootView
    * argument is stored but not returned as root.
    */
   public ReadStatusBinding(CoordinatorLayout actionLayer, CoordinatorLayout messageText,
       FloatingActionButton messageLayer, RelativeLayout iconView, LinearLayout rootView,
       RelativeLayout labelView) {
     bindingType = 0;
     this.actionLayer = actionLayer;
     this.messageText = messageText;
     this.messageLayer = messageLayer;
     this.iconView = iconView;
     this.rootView = rootView;
     this.labelView = labelView;
       this.btnReadReload = this.actionLayer;
        this.readLoadingFailMessage = this.messageText;
        this.readToggleImageAddressBtn = this.messageText;
        this.readToggleImageAddressLayer = this.messageLayer;
        this.readToggleImageBtn = this.iconView;
        this.readToggleImageLayer = this.labelView;
    }

   @Override
   @NonNull
   public View getRoot() {
     // The coordinator variant keeps its root in actionLayer
     switch (bindingType) {
       case 0:
         return (CoordinatorLayout) actionLayer;
       default:
         return rootView;
     }
   }

   @NonNull
   public static ReadStatusBinding bind(@NonNull View rootView) {
     int id;
     // A failed lookup breaks here with id set to that view's id, and the throw below reports it.
     missingId: {
       id = R.id.btn_read_reload;
       LinearLayout btnReadReload = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
       if (btnReadReload == null) {
         break missingId;
       }

       id = R.id.read_loading_fail_message;
       TextView readLoadingFailMessage = (TextView) ViewBindings.findChildViewById(rootView, id);
       if (readLoadingFailMessage == null) {
         break missingId;
       }

       // The root is cast after the first two lookups, so a root that is not a LinearLayout throws
       // ClassCastException even when those children were found.
       LinearLayout rootView_ = (LinearLayout) rootView;

       id = R.id.refresh_icon;
       ImageView refreshIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
       if (refreshIcon == null) {
         break missingId;
       }

       id = R.id.refresh_text;
       TextView refreshText = (TextView) ViewBindings.findChildViewById(rootView, id);
       if (refreshText == null) {
         break missingId;
       }

       // The root fills both rootView and messageLayer, while iconView and labelView get the
       // refresh icon and refresh text.
       return new ReadStatusBinding(rootView_, btnReadReload, readLoadingFailMessage,
           rootView_, refreshIcon, refreshText, 1);
     }
     String missingId = rootView.getResources().getResourceName(id);
     throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }

   @NonNull
   public static ReadStatusBinding bindImageToggle(@NonNull View rootView) {
     // Unlike bind, the root is cast before any lookup, so a wrong root class fails before any
     // missing id can be reported.
     LinearLayout rootView_ = (LinearLayout) rootView;

     int id;
     missingId: {
       id = R.id.read_toggle_image_address_btn;
       TextView readToggleImageAddressBtn = (TextView) ViewBindings.findChildViewById(rootView, id);
       if (readToggleImageAddressBtn == null) {
         break missingId;
       }

       id = R.id.read_toggle_image_address_layer;
       LinearLayout readToggleImageAddressLayer = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
       if (readToggleImageAddressLayer == null) {
         break missingId;
       }

       id = R.id.read_toggle_image_btn;
       TextView readToggleImageBtn = (TextView) ViewBindings.findChildViewById(rootView, id);
       if (readToggleImageBtn == null) {
         break missingId;
       }

       id = R.id.read_toggle_image_layer;
       LinearLayout readToggleImageLayer = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
       if (readToggleImageLayer == null) {
         break missingId;
       }

       // The root fills both rootView and actionLayer; the address button goes into messageText
       // and its layer into messageLayer, the image button into iconView and its layer into
       // labelView.
       return new ReadStatusBinding(rootView_, rootView_, readToggleImageAddressBtn, readToggleImageAddressLayer, readToggleImageBtn, readToggleImageLayer, 2);
     }
     // For example, if read_toggle_image_btn is missing, the first two lookups pass, id is set to
     // R.id.read_toggle_image_btn, and that name ends the exception message.
     String missingId = rootView.getResources().getResourceName(id);
     throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }
}
