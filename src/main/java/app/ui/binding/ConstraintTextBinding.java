/*
 * Binds the layout_exist_spam_url layout, whose ConstraintLayout root holds a single TextView with
 * id text; inflate creates the view tree and bind checks for the child.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBinding;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import net.daum.android.mail.R;

public final class ConstraintTextBinding implements ViewBinding {

    public final ConstraintLayout rootView;

    public final TextView text;

    public ConstraintTextBinding(ConstraintLayout rootView, TextView text) {
        this.rootView = rootView;
        this.text = text;
    }

    @Override
    public final View getRoot() {
        return rootView;
    }


    @NonNull
    public static ConstraintTextBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates without attaching, then adds the root to parent only when attachToParent is
        // true, in which case parent must not be null.
        View root = inflater.inflate(R.layout.layout_exist_spam_url, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Every child must be present, or a NullPointerException names the first missing id.
     */
    @NonNull
    public static ConstraintTextBinding bind(@NonNull View rootView) {
        int id;
        // A missing text view breaks out to the error path below, which turns the id into its
        // resource name for the message.
        missingId: {
            id = R.id.text;
            TextView text = ViewBindings.findChildViewById(rootView, id);
            if (text == null) {
                break missingId;
            }
            // A root that is not a ConstraintLayout makes this cast throw.
            return new ConstraintTextBinding((ConstraintLayout) rootView, text);
        }
        String missingName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingName));
    }
}
