/*
 * Binds the search list footer. inflate inflates search_list_footer, adds it to the parent on
 * request, and hands it to bind, which finds the web search button layout by id. The
 * RelativeLayout root and that LinearLayout are the only views kept, and searchListWebBtn is set
 * to the same object as readContentLayer.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import androidx.viewbinding.ViewBinding;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import net.daum.android.mail.R;

public final class RelativeContainerBinding implements ViewBinding {
   @NonNull
   public final RelativeLayout rootView;

   @NonNull
   public final LinearLayout readContentLayer;
   /** Same view as readContentLayer; the search footer holds its web search button there. */
   @NonNull
   public final LinearLayout searchListWebBtn;


   public RelativeContainerBinding(@NonNull RelativeLayout rootView,
       @NonNull LinearLayout readContentLayer) {
     this.rootView = rootView;
     this.readContentLayer = readContentLayer;
     this.searchListWebBtn = readContentLayer;
   }

   @Override
   @NonNull
   public View getRoot() {
     return rootView;
   }

    @NonNull
    public static RelativeContainerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated with attachToRoot false and added by hand, so the returned root is the new view
        // rather than the parent.
        View root = inflater.inflate(R.layout.search_list_footer, parent, false);
        if (attachToParent) {
            // With attachToParent true, a null parent throws NullPointerException here.
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Every child must be present, or a NullPointerException names the first missing id.
     */
    @NonNull
    public static RelativeContainerBinding bind(@NonNull View rootView) {
        int id;
        // A failed lookup breaks out of this block with id still holding the searched id.
        missingId: {
            id = R.id.search_list_web_btn;
            LinearLayout searchListWebBtn = ViewBindings.findChildViewById(rootView, id);
            if (searchListWebBtn == null) {
                break missingId;
            }
            // The root must be a RelativeLayout, or the cast throws ClassCastException.
            return new RelativeContainerBinding((RelativeLayout) rootView, searchListWebBtn);
        }
        String missingName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingName));
    }
}
