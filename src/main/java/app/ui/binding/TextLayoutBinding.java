package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import androidx.viewbinding.ViewBinding;

public final class TextLayoutBinding implements ViewBinding {
   @NonNull
   public final LinearLayout rootView;

   /**
    * getRoot returns the LinearLayout passed first, not the TextView.
    */
   public TextLayoutBinding(@NonNull LinearLayout rootView0, @NonNull TextView tvExportViewerSubject) {
     this.rootView = rootView0;
   }

   @Override
   @NonNull
   public View getRoot() {
     return rootView;
   }
}
