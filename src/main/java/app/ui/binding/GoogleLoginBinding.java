/*
 * Inflates the Google login layout and returns its views as final fields: the LinearLayout root,
 * an add-account button and two account containers. Both inflate overloads go through bind, which
 * needs all three ids present and throws a NullPointerException naming the first one that is not.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import net.daum.android.mail.R;

/**
 * View binding for layout activity_google_login.
 */
public final class GoogleLoginBinding implements ViewBinding {

    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final Button btnGoogleAddAccount;

    @NonNull
    public final LinearLayout layoutAvailableAccount;

    @NonNull
    public final LinearLayout layoutConnectedAccount;

    public GoogleLoginBinding(@NonNull LinearLayout rootView, @NonNull Button btnGoogleAddAccount, @NonNull LinearLayout layoutAvailableAccount, @NonNull LinearLayout layoutConnectedAccount) {
        this.rootView = rootView;
        this.btnGoogleAddAccount = btnGoogleAddAccount;
        this.layoutAvailableAccount = layoutAvailableAccount;
        this.layoutConnectedAccount = layoutConnectedAccount;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent and does not attach, so the root's layout_ attributes from the XML
     * are not turned into LayoutParams.
     */
    @NonNull
    public static GoogleLoginBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * parent, when given, only supplies LayoutParams to the inflater. The add happens afterwards
     * and only if attachToParent is true, which then requires parent to be non-null.
     */
    @NonNull
    public static GoogleLoginBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_google_login, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Every child must be present, or a NullPointerException names the first missing id.
     */
    @NonNull
    public static GoogleLoginBinding bind(@NonNull View rootView) {
        // Holds the id of the lookup in progress, so after a break the throw below knows which one
        // failed. For example, with layout_available_account absent, btn_google_add_account passes
        // and id stays at the second id.
        int id;
        missingId: {
            id = R.id.btn_google_add_account;
            Button btnGoogleAddAccount = ViewBindings.findChildViewById(rootView, id);
            if (btnGoogleAddAccount == null) {
                break missingId;
            }
            id = R.id.layout_available_account;
            LinearLayout layoutAvailableAccount = ViewBindings.findChildViewById(rootView, id);
            if (layoutAvailableAccount == null) {
                break missingId;
            }
            id = R.id.layout_connected_account;
            LinearLayout layoutConnectedAccount = ViewBindings.findChildViewById(rootView, id);
            if (layoutConnectedAccount == null) {
                break missingId;
            }
            // All three views were found. The root is cast to LinearLayout, and a
            // ClassCastException follows if it is of another type.
            return new GoogleLoginBinding((LinearLayout) rootView, btnGoogleAddAccount, layoutAvailableAccount, layoutConnectedAccount);
        }
        String missingName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingName));
    }
}
