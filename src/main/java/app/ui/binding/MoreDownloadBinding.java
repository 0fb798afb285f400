/*
 * Holds a root ViewGroup, a container view and a more-download button. bind finds the button by
 * id, then builds a type 0 binding whose root and container are both the view passed in. getRoot
 * casts the stored root to the class picked by rootType.
 */
package app.ui.binding;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import androidx.viewbinding.ViewBinding;
import net.daum.android.mail.R;
import androidx.viewbinding.ViewBindings;

public final class MoreDownloadBinding implements ViewBinding {
   /**
    * Picks the cast in getRoot: 0 and any unlisted value give LinearLayout, 1 gives FrameLayout,
    * and 2 and 3 give RelativeLayout.
    */
   public final int rootType;

   @NonNull
   public final ViewGroup rootView;

   public final View container;

   public final View btnMoreDownload;

   public MoreDownloadBinding(@NonNull ViewGroup rootView, View container, View btnMoreDownload,
       int rootType) {
     this.rootType = rootType;
     this.rootView = rootView;
     this.container = container;
     this.btnMoreDownload = btnMoreDownload;
   }

   /**
    * Sets rootType to 0, matching the LinearLayout root this constructor takes.
    */
   public MoreDownloadBinding(@NonNull LinearLayout rootView, @NonNull Button btnMoreDownload,
       @NonNull LinearLayout container) {
     rootType = 0;
     this.rootView = rootView;
     this.btnMoreDownload = btnMoreDownload;
     this.container = container;
   }

   @Override
   @NonNull
   public View getRoot() {
     // A root whose class does not match its rootType makes the cast below throw
     // ClassCastException.
     ViewGroup root = this.rootView;
     // The root's layout class depends on which layout this binding was built for
     switch (rootType) {
       case 0:
         return (LinearLayout) root;
       case 1:
         return (FrameLayout) root;
       case 2:
         return (RelativeLayout) root;
       case 3:
         return (RelativeLayout) root;
       default:
         return (LinearLayout) root;
     }
   }

   @NonNull
   public static MoreDownloadBinding bind(@NonNull View rootView) {
     int id;
     missingId: {
       id = R.id.btn_more_download;
       Button btnMoreDownload = (Button) ViewBindings.findChildViewById(rootView, id);
       if (btnMoreDownload == null) {
         break missingId;
       }

       // The root itself becomes the container, so container and rootView end up as the same
       // object.
       LinearLayout rootLayout = (LinearLayout) rootView;
       return new MoreDownloadBinding(rootLayout, btnMoreDownload, rootLayout);
     }
     // Reached only when the button lookup breaks out above, with id then holding the button's id.
     String missingId = rootView.getResources().getResourceName(id);
     throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }
}
