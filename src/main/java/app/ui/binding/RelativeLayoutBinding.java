package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import androidx.viewbinding.ViewBinding;

public final class RelativeLayoutBinding implements ViewBinding {
   @NonNull
   public final RelativeLayout rootView;

   /**
    * getRoot returns the RelativeLayout passed first.
    */
   public RelativeLayoutBinding(@NonNull RelativeLayout rootView0, @NonNull ImageView imageView,
       @NonNull TextView textView, @NonNull TextView reservationTime, @NonNull TextView deleteTime,
       @NonNull TextView conversationListViewBtn, @NonNull TextView subjectViewBtn) {
     this.rootView = rootView0;
   }

   @Override
   @NonNull
   public View getRoot() {
     return rootView;
   }
}
