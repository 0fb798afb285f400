/*
 * Binds a layout holding one text view. inflate inflates read_fragment_related_collapsed_view,
 * adds it to the parent on request, and hands it to bind, which finds the count text by id and
 * builds the binding around the LinearLayout root.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import androidx.viewbinding.ViewBinding;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import net.daum.android.mail.R;

public final class TextLayoutBinding implements ViewBinding {
   @NonNull
   public final LinearLayout rootView;
   /** The layout's one text view; the related-messages row shows the count in it. */
   @NonNull
   public final TextView count;


   /**
    * The second argument becomes count, whatever name the caller gives it.
    */
   public TextLayoutBinding(@NonNull LinearLayout rootView0, @NonNull TextView tvExportViewerSubject) {
     this.rootView = rootView0;
     this.count = tvExportViewerSubject;
   }

   @Override
   @NonNull
   public View getRoot() {
     return rootView;
   }

    @NonNull
    public static TextLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated unattached and added by hand; a null parent with attachToParent true throws
        // NullPointerException at addView.
        View root = inflater.inflate(R.layout.read_fragment_related_collapsed_view, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Every child must be present, or a NullPointerException names the first missing id.
     */
    @NonNull
    public static TextLayoutBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.count;
            TextView count = ViewBindings.findChildViewById(rootView, id);
            if (count == null) {
                break missingId;
            }
            // The root must be a LinearLayout, or the cast throws ClassCastException.
            return new TextLayoutBinding((LinearLayout) rootView, count);
        }
        String missingName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingName));
    }
}
