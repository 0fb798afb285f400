/*
 * Holds the inflated simple-login account item layout and exposes its LinearLayout root. inflate
 * builds the view and then hands it to bind, which wraps it.
 */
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
        // Inflating with attachToRoot false returns the item's own root rather than parent. Adding
        // the root by hand afterwards keeps that root as the bound view even when it is attached.
        View root = inflater.inflate(R.layout.daum_login_sdk_simple_login_account_item_view, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DaumLoginSdkSimpleLoginAccountItemViewBinding bind(@NonNull View rootView) {
        // A root that is not a LinearLayout fails this cast with ClassCastException.
        return new DaumLoginSdkSimpleLoginAccountItemViewBinding((LinearLayout) rootView);
    }
}
