/*
 * Holds typed references to the views of the password screen so callers reach them without
 * repeated id lookups. inflate builds the view tree from the layout resource, attaches it to a
 * parent if asked, and hands the root to bind. bind looks up each required child by id, builds the
 * nested keypad binding from its group, and passes everything to the constructor. Every field is
 * final and set once, so an instance stays tied to the view tree it was bound from, and a missing
 * child stops binding with an exception instead of giving a partial object.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import net.daum.android.mail.R;

/**
 * View binding for layout activity_password.
 */
public final class PasswordBinding implements ViewBinding {

    /**
     * Root of the layout and the value getRoot returns; bind casts its argument to LinearLayout,
     * so a root of any other class fails there.
     */
    @NonNull
    public final LinearLayout rootView;

    /**
     * Nested binding for the keypad group, produced by PasswordKeypadBinding.bind from the
     * keypad_layer child.
     */
    @NonNull
    public final PasswordKeypadBinding keypadLayer;

    /**
     * First of four TextViews, pass1 to pass4, each bound from the id of the same name.
     */
    @NonNull
    public final TextView pass1;

    @NonNull
    public final TextView pass2;

    @NonNull
    public final TextView pass3;

    @NonNull
    public final TextView pass4;

    @NonNull
    public final LinearLayout passwordConfirmLayer;

    @NonNull
    public final TextView passwordSubTitle;

    @NonNull
    public final TextView passwordTitle;

    @NonNull
    public final TextView resetAccountButton;

    public PasswordBinding(@NonNull LinearLayout rootView, @NonNull PasswordKeypadBinding keypadLayer, @NonNull TextView pass1, @NonNull TextView pass2, @NonNull TextView pass3, @NonNull TextView pass4, @NonNull LinearLayout passwordConfirmLayer, @NonNull TextView passwordSubTitle, @NonNull TextView passwordTitle, @NonNull TextView resetAccountButton) {
        this.rootView = rootView;
        this.keypadLayer = keypadLayer;
        this.pass1 = pass1;
        this.pass2 = pass2;
        this.pass3 = pass3;
        this.pass4 = pass4;
        this.passwordConfirmLayer = passwordConfirmLayer;
        this.passwordSubTitle = passwordSubTitle;
        this.passwordTitle = passwordTitle;
        this.resetAccountButton = resetAccountButton;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PasswordBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent and no attaching, the root's layout params are not resolved against
        // any container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PasswordBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates with attachToParent false even when attaching is requested, then adds the root
        // by hand below; a non-null parent still supplies layout params during inflation.
        View root = inflater.inflate(R.layout.activity_password, parent, false);
        if (attachToParent) {
            // parent is @Nullable, so passing attachToParent true with a null parent throws
            // NullPointerException here.
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Every child must be present, or a NullPointerException names the first missing id.
     */
    @NonNull
    public static PasswordBinding bind(@NonNull View rootView) {
        int id;
        // Labeled block: each failed lookup breaks out with id still holding the id that was not
        // found, so the code after the block reports that exact view.
        missingId: {
            id = R.id.keypad_layer;
            View keypadLayerView = ViewBindings.findChildViewById(rootView, id);
            if (keypadLayerView == null) {
                break missingId;
            }
            // The keypad is bound before the remaining lookups, so a missing keypad button throws
            // from PasswordKeypadBinding.bind, naming its own id, before pass1 is even checked.
            PasswordKeypadBinding keypadLayer = PasswordKeypadBinding.bind(keypadLayerView);
            id = R.id.pass1;
            TextView pass1 = ViewBindings.findChildViewById(rootView, id);
            if (pass1 == null) {
                break missingId;
            }
            id = R.id.pass2;
            TextView pass2 = ViewBindings.findChildViewById(rootView, id);
            if (pass2 == null) {
                break missingId;
            }
            id = R.id.pass3;
            TextView pass3 = ViewBindings.findChildViewById(rootView, id);
            if (pass3 == null) {
                break missingId;
            }
            id = R.id.pass4;
            TextView pass4 = ViewBindings.findChildViewById(rootView, id);
            if (pass4 == null) {
                break missingId;
            }
            id = R.id.password_confirm_layer;
            LinearLayout passwordConfirmLayer = ViewBindings.findChildViewById(rootView, id);
            if (passwordConfirmLayer == null) {
                break missingId;
            }
            id = R.id.passwordSubTitle;
            TextView passwordSubTitle = ViewBindings.findChildViewById(rootView, id);
            if (passwordSubTitle == null) {
                break missingId;
            }
            id = R.id.passwordTitle;
            TextView passwordTitle = ViewBindings.findChildViewById(rootView, id);
            if (passwordTitle == null) {
                break missingId;
            }
            id = R.id.reset_account_button;
            TextView resetAccountButton = ViewBindings.findChildViewById(rootView, id);
            if (resetAccountButton == null) {
                break missingId;
            }
            // The root is cast only after every lookup succeeds; a root that is not a LinearLayout
            // throws ClassCastException instead of the missing-view error.
            return new PasswordBinding((LinearLayout) rootView, keypadLayer, pass1, pass2, pass3, pass4, passwordConfirmLayer, passwordSubTitle, passwordTitle, resetAccountButton);
        }
        // Reached only through a break, so id is the first absent view, and getResourceName turns
        // it into the full resource name for the message.
        String missingName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingName));
    }
}
