/*
 * Wraps a FrameLayout root with no child views; getRoot returns the same root the constructor
 * stored.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import androidx.viewbinding.ViewBinding;

public final class FrameLayoutBinding implements ViewBinding {
   @NonNull
   public final FrameLayout rootView;

   public FrameLayoutBinding(@NonNull FrameLayout rootView) {
     this.rootView = rootView;
   }

   @Override
   @NonNull
   public View getRoot() {
     return rootView;
   }
}
