/*
 * Wraps the login screen's header, a RelativeLayout with a back button and a logo image.
 * LoginActivityBinding.bind passes in the header view it found, and bind here looks up both
 * children under it, checking the back button first, then the logo. getRoot returns the header
 * view itself.
 */
package databinding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import net.daum.android.mail.R;

/**
 * View binding for the header group (id header) of layout daum_login_sdk_login_activity.
 */
public final class LoginHeaderBinding implements ViewBinding {

    @NonNull
    public final RelativeLayout rootView;

    @NonNull
    public final ImageButton backButton;

    @NonNull
    public final ImageView daumLogo;

    public LoginHeaderBinding(@NonNull RelativeLayout rootView, @NonNull ImageButton backButton, @NonNull ImageView daumLogo) {
        this.rootView = rootView;
        this.backButton = backButton;
        this.daumLogo = daumLogo;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * Every child must be present, or a NullPointerException names the first missing id.
     */
    @NonNull
    public static LoginHeaderBinding bind(@NonNull View rootView) {
        // After a break, id is the one lookup that failed; because the back button is checked
        // first, a header missing both children reports back_button.
        int id;
        missingId: {
            id = R.id.back_button;
            ImageButton backButton = ViewBindings.findChildViewById(rootView, id);
            if (backButton == null) {
                break missingId;
            }
            id = R.id.daum_logo;
            ImageView daumLogo = ViewBindings.findChildViewById(rootView, id);
            if (daumLogo == null) {
                break missingId;
            }
            // The header root is cast to RelativeLayout without a check, so any other root type
            // throws ClassCastException.
            return new LoginHeaderBinding((RelativeLayout) rootView, backButton, daumLogo);
        }
        String missingName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingName));
    }
}
