/*
 * Binds a LinearLayout holding two AppCompatButtons. inflate builds the
 * activity_account_manual_setting layout and hands its root to bind, which looks up each button by
 * id and fails fast if either is absent.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;

import androidx.viewbinding.ViewBinding;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import net.daum.android.mail.R;

public final class ButtonBarBinding implements ViewBinding {

    public final LinearLayout rootView;

    public final AppCompatButton leftButton;

    public final AppCompatButton rightButton;

    public ButtonBarBinding(LinearLayout rootView, AppCompatButton leftButton, AppCompatButton rightButton) {
        this.rootView = rootView;
        this.leftButton = leftButton;
        this.rightButton = rightButton;
    }

    @Override
    public final View getRoot() {
        return rootView;
    }


    @NonNull
    public static ButtonBarBinding inflate(@NonNull LayoutInflater inflater) {
        // Shortcut with no parent and no attaching, so the caller must add the returned root to a
        // hierarchy.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ButtonBarBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is passed only so the inflater can build fitting LayoutParams; attaching is
        // done below, and parent must be non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.activity_account_manual_setting, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Every child must be present, or a NullPointerException names the first missing id.
     */
    @NonNull
    public static ButtonBarBinding bind(@NonNull View rootView) {
        int id;
        // Any failed lookup breaks out of this labeled block with id still holding the id it
        // searched for; a missing pop3 button, for example, leaves the pop3 id.
        missingId: {
            id = R.id.activity_account_manual_setting_imap_btn;
            AppCompatButton leftButton = ViewBindings.findChildViewById(rootView, id);
            if (leftButton == null) {
                break missingId;
            }
            id = R.id.activity_account_manual_setting_pop3_btn;
            AppCompatButton rightButton = ViewBindings.findChildViewById(rootView, id);
            if (rightButton == null) {
                break missingId;
            }
            // The root must be a LinearLayout, or this cast throws ClassCastException.
            return new ButtonBarBinding((LinearLayout) rootView, leftButton, rightButton);
        }
        String missingName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingName));
    }
}
