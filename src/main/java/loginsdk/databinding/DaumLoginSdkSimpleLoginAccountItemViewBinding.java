package loginsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import net.daum.android.mail.R;

/**
 * View binding for layout daum_login_sdk_simple_login_account_item_view.
 */
public final class DaumLoginSdkSimpleLoginAccountItemViewBinding implements ViewBinding {

    @NonNull
    public final LinearLayout rootView;

    public DaumLoginSdkSimpleLoginAccountItemViewBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DaumLoginSdkSimpleLoginAccountItemViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.daum_login_sdk_simple_login_account_item_view, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Every child must be present, or a NullPointerException names the first missing id.
     */
    @NonNull
    public static DaumLoginSdkSimpleLoginAccountItemViewBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            return new DaumLoginSdkSimpleLoginAccountItemViewBinding((LinearLayout) rootView);
        }
        String missingName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingName));
    }
}
