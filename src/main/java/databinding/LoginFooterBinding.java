/*
 * Wraps the login screen's footer, a LinearLayout whose one required child is the help text. bind
 * is called on the footer view found by LoginActivityBinding and returns a binding only if help is
 * found beneath it. getRoot returns that footer view.
 */
package databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import net.daum.android.mail.R;

/**
 * View binding for the footer group (id footer) of layout daum_login_sdk_login_activity.
 */
public final class LoginFooterBinding implements ViewBinding {

    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final TextView help;

    public LoginFooterBinding(@NonNull LinearLayout rootView, @NonNull TextView help) {
        this.rootView = rootView;
        this.help = help;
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
    public static LoginFooterBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.help;
            TextView help = ViewBindings.findChildViewById(rootView, id);
            if (help == null) {
                break missingId;
            }
            // The cast assumes the footer root is a LinearLayout; any other type throws
            // ClassCastException rather than the missing-view error.
            return new LoginFooterBinding((LinearLayout) rootView, help);
        }
        String missingName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingName));
    }
}
