/*
 * Wraps a RelativeLayout root; the constructor accepts a divider, two text views and two image
 * views but stores only the root, which getRoot returns.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import androidx.viewbinding.ViewBinding;

public final class RelativeStubBinding implements ViewBinding {
   @NonNull
   public final RelativeLayout rootView;

   public RelativeStubBinding(@NonNull RelativeLayout rootView, @NonNull View dividerView,
       @NonNull TextView titleText, @NonNull TextView descriptionText,
       @NonNull ImageView iconView, @NonNull ImageView arrowView) {
     this.rootView = rootView;
   }

   @Override
   @NonNull
   public View getRoot() {
     return rootView;
   }
}
