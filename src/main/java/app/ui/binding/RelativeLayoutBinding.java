package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import androidx.viewbinding.ViewBinding;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import net.daum.android.mail.R;

public final class RelativeLayoutBinding implements ViewBinding {
   @NonNull
   public final RelativeLayout rootView;
   @NonNull
   public final TextView sender;

   @NonNull
   public final TextView date;


   /**
    * getRoot returns the RelativeLayout passed first.
    */
   public RelativeLayoutBinding(@NonNull RelativeLayout rootView0, @NonNull ImageView imageView,
       @NonNull TextView textView, @NonNull TextView reservationTime, @NonNull TextView deleteTime,
       @NonNull TextView conversationListViewBtn, @NonNull TextView subjectViewBtn) {
     this.rootView = rootView0;
     this.sender = textView;
     this.date = reservationTime;
   }

   /**
    * The related-message row: sender and date only.
    */
   public RelativeLayoutBinding(@NonNull RelativeLayout rootView0, @NonNull TextView sender,
       @NonNull TextView date) {
     this.rootView = rootView0;
     this.sender = sender;
     this.date = date;
   }

   @Override
   @NonNull
   public View getRoot() {
     return rootView;
   }

    @NonNull
    public static RelativeLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.read_related_message_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Every child must be present, or a NullPointerException names the first missing id.
     */
    @NonNull
    public static RelativeLayoutBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.sender;
            TextView sender = ViewBindings.findChildViewById(rootView, id);
            if (sender == null) {
                break missingId;
            }
            id = R.id.date;
            TextView date = ViewBindings.findChildViewById(rootView, id);
            if (date == null) {
                break missingId;
            }
            return new RelativeLayoutBinding((RelativeLayout) rootView, sender, date);
        }
        String missingName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingName));
    }
}
