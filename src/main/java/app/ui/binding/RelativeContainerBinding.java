package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import androidx.viewbinding.ViewBinding;

/**
 * readContentLayer is exposed alongside the root. getRoot returns the RelativeLayout, not the
 * content layer.
 */
public final class RelativeContainerBinding implements ViewBinding {
   @NonNull
   public final RelativeLayout rootView;

   @NonNull
   public final LinearLayout readContentLayer;

   public RelativeContainerBinding(@NonNull RelativeLayout rootView,
       @NonNull LinearLayout readContentLayer) {
     this.rootView = rootView;
     this.readContentLayer = readContentLayer;
   }

   @Override
   @NonNull
   public View getRoot() {
     return rootView;
   }
}
