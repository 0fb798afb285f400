/*
 * Wraps the inflated login error item layout, whose root is a LinearLayout, and returns that root
 * through getRoot. A caller either inflates the layout through inflate or wraps an already
 * inflated view through bind. Both paths end in the constructor.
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
 * View binding for layout daum_login_sdk_login_error_item_view.
 */
public final class DaumLoginSdkLoginErrorItemViewBinding implements ViewBinding {

    @NonNull
    public final LinearLayout rootView;

    public DaumLoginSdkLoginErrorItemViewBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DaumLoginSdkLoginErrorItemViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.daum_login_sdk_login_error_item_view, parent, false);
        // When attachToParent is true, parent must not be null, since addView is called on it
        // directly.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DaumLoginSdkLoginErrorItemViewBinding bind(@NonNull View rootView) {
        // The cast is unchecked, so a view whose root is not a LinearLayout throws
        // ClassCastException here.
        return new DaumLoginSdkLoginErrorItemViewBinding((LinearLayout) rootView);
    }
}
