/*
 * Binds the layout_security_warning layout. inflate creates it, checks for the inform layer, the
 * inform text and the message text in that order, and wraps them with the ConstraintLayout root.
 * The message view is exposed under two names.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBinding;

import net.daum.android.mail.R;
import androidx.viewbinding.ViewBindings;

public final class SecurityWarningBinding implements ViewBinding {

    public final ConstraintLayout rootView;

    public final LinearLayout informLayer;

    public final TextView informText;

    public final TextView message;

    /** Same view as message, under the name its id gives. */
    public final TextView messageText;


    public SecurityWarningBinding(ConstraintLayout rootView, LinearLayout informLayer, TextView informText, TextView message) {
        this.rootView = rootView;
        this.informLayer = informLayer;
        this.informText = informText;
        this.message = message;
        this.messageText = this.message;
    }

    @Override
    public final View getRoot() {
        return rootView;
    }

    public static SecurityWarningBinding inflate(LayoutInflater inflater, LinearLayout root) {
        // root supplies LayoutParams only; with attach false the view is not added to it, so the
        // caller attaches the result.
        View view = inflater.inflate(R.layout.layout_security_warning, root, false);
        // id always holds the id of the lookup in progress; if the message view is missing, id is
        // R.id.message when control falls through to the throw.
        int id = R.id.inform_mark_layout;
        LinearLayout informLayer = (LinearLayout)ViewBindings.findChildViewById(view, R.id.inform_mark_layout);
        if(informLayer != null) {
            id = R.id.inform_mark_text;
            TextView informText = (TextView)ViewBindings.findChildViewById(view, R.id.inform_mark_text);
            if(informText != null) {
                id = R.id.message;
                TextView message = (TextView)ViewBindings.findChildViewById(view, R.id.message);
                if(message != null) {
                    // The inflated root must be a ConstraintLayout, or this cast throws.
                    return new SecurityWarningBinding((ConstraintLayout)view, informLayer, informText, message);
                }
            }
        }
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

}
