/*
 * Wraps any single View as a binding; the constructor's type argument is ignored and only the view
 * is kept.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;

import androidx.viewbinding.ViewBinding;

public final class ViewWrapperBinding implements ViewBinding {
   @NonNull
   public final View rootView;

   public ViewWrapperBinding(int type, @NonNull View rootView) {
     this.rootView = rootView;
   }

   @Override
   @NonNull
   public View getRoot() {
     return rootView;
   }
}
