/*
 * Wraps a root ViewGroup with no child views, and returns it cast to the layout class that
 * rootType selects.
 */
package app.ui.binding;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import androidx.viewbinding.ViewBinding;
import net.daum.mf.login.ui.widget.LimitedSizeFrameLayout;

public final class ContainerBinding implements ViewBinding {
   public final int rootType;

   @NonNull
   public final ViewGroup rootView;

   public ContainerBinding(@NonNull ViewGroup rootView, int rootType) {
     this.rootType = rootType;
     this.rootView = rootView;
   }

   @Override
   @NonNull
   public View getRoot() {
     // The root's layout class depends on which layout this binding was built for
     switch (rootType) {
       // Type 0 casts to LinearLayout and any other value to LimitedSizeFrameLayout; a root of
       // another class makes the cast throw ClassCastException.
       case 0:
         return (LinearLayout) rootView;
       default:
         return (LimitedSizeFrameLayout) rootView;
     }
   }
}
