/*
 * Binds the login screen layout: a LinearLayout root holding a header group, a fragment container,
 * a progress bar and a footer group. inflate builds the view tree and passes its root to bind,
 * which finds each child by id. bind hands the header and footer views to their own bindings, so
 * the result nests LoginHeaderBinding and LoginFooterBinding. Once built, every field points at a
 * found view.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import net.daum.android.mail.R;

/**
 * View binding for layout daum_login_sdk_login_activity.
 */
public final class LoginActivityBinding implements ViewBinding {

    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final LoginFooterBinding footer;

    @NonNull
    public final FrameLayout fragmentContainer;

    @NonNull
    public final LoginHeaderBinding header;

    @NonNull
    public final ProgressBar loading;

    public LoginActivityBinding(@NonNull LinearLayout rootView, @NonNull LoginFooterBinding footer, @NonNull FrameLayout fragmentContainer, @NonNull LoginHeaderBinding header, @NonNull ProgressBar loading) {
        this.rootView = rootView;
        this.footer = footer;
        this.fragmentContainer = fragmentContainer;
        this.header = header;
        this.loading = loading;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LoginActivityBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent and no attaching, so the root gets no layout params from a
        // parent.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LoginActivityBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Always inflated with attachToRoot false, since true would make inflate return the parent
        // instead of the new root, and bind needs the layout's own root.
        View root = inflater.inflate(R.layout.daum_login_sdk_login_activity, parent, false);
        // With attachToParent true the parent must not be null, because addView is then called on
        // it.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Every child must be present, or a NullPointerException names the first missing id.
     */
    @NonNull
    public static LoginActivityBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.footer;
            View footerView = ViewBindings.findChildViewById(rootView, id);
            if (footerView == null) {
                break missingId;
            }
            // Binding the footer here can itself throw for a missing help view, before
            // fragment_container is checked; the same holds for the header below.
            LoginFooterBinding footer = LoginFooterBinding.bind(footerView);
            id = R.id.fragment_container;
            FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
            if (fragmentContainer == null) {
                break missingId;
            }
            id = R.id.header;
            View headerView = ViewBindings.findChildViewById(rootView, id);
            if (headerView == null) {
                break missingId;
            }
            LoginHeaderBinding header = LoginHeaderBinding.bind(headerView);
            id = R.id.loading;
            ProgressBar loading = ViewBindings.findChildViewById(rootView, id);
            if (loading == null) {
                break missingId;
            }
            return new LoginActivityBinding((LinearLayout) rootView, footer, fragmentContainer, header, loading);
        }
        // Example: a layout lacking only the progress bar reaches here with id equal to
        // R.id.loading.
        String missingName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingName));
    }
}
