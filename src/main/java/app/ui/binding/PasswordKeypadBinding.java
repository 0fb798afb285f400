/*
 * Holds typed references to the password keypad: ten digit Buttons, a cancel Button and a delete
 * ImageButton, all under one LinearLayout root. It has no inflate method; PasswordBinding.bind
 * finds the keypad_layer child and passes it to bind here, which looks up each child by id in a
 * fixed order and hands them to the constructor. The fields are final and set once, so the binding
 * stays tied to the view tree it was built from.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import net.daum.android.mail.R;

/**
 * View binding for the keypad group (id keypad_layer) of layout activity_password.
 */
public final class PasswordKeypadBinding implements ViewBinding {

    /**
     * The keypad group view itself, returned by getRoot; bind casts its argument to LinearLayout
     * only after all twelve lookups succeed.
     */
    @NonNull
    public final LinearLayout rootView;

    /**
     * Digit key for 0; keyPad1 to keyPad9 follow the same pattern, each bound from key_pad_N for
     * its digit N.
     */
    @NonNull
    public final Button keyPad0;

    @NonNull
    public final Button keyPad1;

    @NonNull
    public final Button keyPad2;

    @NonNull
    public final Button keyPad3;

    @NonNull
    public final Button keyPad4;

    @NonNull
    public final Button keyPad5;

    @NonNull
    public final Button keyPad6;

    @NonNull
    public final Button keyPad7;

    @NonNull
    public final Button keyPad8;

    @NonNull
    public final Button keyPad9;

    @NonNull
    public final Button keyPadCancel;

    /**
     * The only ImageButton among the keys; bind assigns the key_pad_del lookup to an ImageButton
     * variable, so a plain Button under that id fails with ClassCastException.
     */
    @NonNull
    public final ImageButton keyPadDel;

    public PasswordKeypadBinding(@NonNull LinearLayout rootView, @NonNull Button keyPad0, @NonNull Button keyPad1, @NonNull Button keyPad2, @NonNull Button keyPad3, @NonNull Button keyPad4, @NonNull Button keyPad5, @NonNull Button keyPad6, @NonNull Button keyPad7, @NonNull Button keyPad8, @NonNull Button keyPad9, @NonNull Button keyPadCancel, @NonNull ImageButton keyPadDel) {
        this.rootView = rootView;
        this.keyPad0 = keyPad0;
        this.keyPad1 = keyPad1;
        this.keyPad2 = keyPad2;
        this.keyPad3 = keyPad3;
        this.keyPad4 = keyPad4;
        this.keyPad5 = keyPad5;
        this.keyPad6 = keyPad6;
        this.keyPad7 = keyPad7;
        this.keyPad8 = keyPad8;
        this.keyPad9 = keyPad9;
        this.keyPadCancel = keyPadCancel;
        this.keyPadDel = keyPadDel;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Every child must be present, or a NullPointerException names the first missing id.
     */
    @NonNull
    public static PasswordKeypadBinding bind(@NonNull View rootView) {
        int id;
        // Each lookup sets id before searching, so a break leaves id naming the absent view, and
        // views later in the order are never searched.
        missingId: {
            // Lookups run through digits 0 to 9, then cancel, then delete; if both key_pad_3 and
            // key_pad_del are missing, the error names key_pad_3 because it comes first.
            id = R.id.key_pad_0;
            Button keyPad0 = ViewBindings.findChildViewById(rootView, id);
            if (keyPad0 == null) {
                break missingId;
            }
            id = R.id.key_pad_1;
            Button keyPad1 = ViewBindings.findChildViewById(rootView, id);
            if (keyPad1 == null) {
                break missingId;
            }
            id = R.id.key_pad_2;
            Button keyPad2 = ViewBindings.findChildViewById(rootView, id);
            if (keyPad2 == null) {
                break missingId;
            }
            id = R.id.key_pad_3;
            Button keyPad3 = ViewBindings.findChildViewById(rootView, id);
            if (keyPad3 == null) {
                break missingId;
            }
            id = R.id.key_pad_4;
            Button keyPad4 = ViewBindings.findChildViewById(rootView, id);
            if (keyPad4 == null) {
                break missingId;
            }
            id = R.id.key_pad_5;
            Button keyPad5 = ViewBindings.findChildViewById(rootView, id);
            if (keyPad5 == null) {
                break missingId;
            }
            id = R.id.key_pad_6;
            Button keyPad6 = ViewBindings.findChildViewById(rootView, id);
            if (keyPad6 == null) {
                break missingId;
            }
            id = R.id.key_pad_7;
            Button keyPad7 = ViewBindings.findChildViewById(rootView, id);
            if (keyPad7 == null) {
                break missingId;
            }
            id = R.id.key_pad_8;
            Button keyPad8 = ViewBindings.findChildViewById(rootView, id);
            if (keyPad8 == null) {
                break missingId;
            }
            id = R.id.key_pad_9;
            Button keyPad9 = ViewBindings.findChildViewById(rootView, id);
            if (keyPad9 == null) {
                break missingId;
            }
            id = R.id.key_pad_cancel;
            Button keyPadCancel = ViewBindings.findChildViewById(rootView, id);
            if (keyPadCancel == null) {
                break missingId;
            }
            id = R.id.key_pad_del;
            ImageButton keyPadDel = ViewBindings.findChildViewById(rootView, id);
            if (keyPadDel == null) {
                break missingId;
            }
            // The root is cast only here, after every child is found, so a root other than a
            // LinearLayout throws ClassCastException rather than the missing-view error.
            return new PasswordKeypadBinding((LinearLayout) rootView, keyPad0, keyPad1, keyPad2, keyPad3, keyPad4, keyPad5, keyPad6, keyPad7, keyPad8, keyPad9, keyPadCancel, keyPadDel);
        }
        // Only reached by a break; the message carries the full resource name of the first absent
        // id.
        String missingName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingName));
    }
}
