/*
 * Binds a "more" row of the attachment list: a LinearLayout with an expand button image and a more
 * text. inflate builds the row from write_attach_list_more and passes its root to bind. bind finds
 * the expand button and then the text, and returns a binding only when both exist.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import net.daum.android.mail.R;

/**
 * View binding for layout write_attach_list_more.
 */
public final class WriteAttachListMoreBinding implements ViewBinding {

    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final ImageView expandButton;

    @NonNull
    public final TextView moreText;

    public WriteAttachListMoreBinding(@NonNull LinearLayout rootView, @NonNull ImageView expandButton, @NonNull TextView moreText) {
        this.rootView = rootView;
        this.expandButton = expandButton;
        this.moreText = moreText;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static WriteAttachListMoreBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToRoot false keeps the row as the returned view while still taking
        // layout params from parent.
        View root = inflater.inflate(R.layout.write_attach_list_more, parent, false);
        // attachToParent true with a null parent fails at addView.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Every child must be present, or a NullPointerException names the first missing id.
     */
    @NonNull
    public static WriteAttachListMoreBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // The expand button is checked first, so when both children are absent the error names
            // expand_button.
            id = R.id.expand_button;
            ImageView expandButton = ViewBindings.findChildViewById(rootView, id);
            if (expandButton == null) {
                break missingId;
            }
            id = R.id.more_text;
            TextView moreText = ViewBindings.findChildViewById(rootView, id);
            if (moreText == null) {
                break missingId;
            }
            // Any root other than a LinearLayout makes this cast throw ClassCastException.
            return new WriteAttachListMoreBinding((LinearLayout) rootView, expandButton, moreText);
        }
        String missingName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingName));
    }
}
