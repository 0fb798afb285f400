/*
 * Binds the views of the login browser layout: inflate builds the view tree, attaching it to the
 * parent only when asked, and hands its root to bind, which finds the progress bar and the web
 * view container by id and keeps them with the root in final fields that the constructor sets
 * once.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import net.daum.android.mail.R;

/**
 * View binding for layout daum_login_sdk_browser_activity.
 */
public final class DaumLoginSdkBrowserActivityBinding implements ViewBinding {

    @NonNull
    public final FrameLayout rootView;

    @NonNull
    public final ProgressBar loading;

    @NonNull
    public final FrameLayout webViewContainer;

    public DaumLoginSdkBrowserActivityBinding(@NonNull FrameLayout rootView, @NonNull ProgressBar loading, @NonNull FrameLayout webViewContainer) {
        this.rootView = rootView;
        this.loading = loading;
        this.webViewContainer = webViewContainer;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DaumLoginSdkBrowserActivityBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DaumLoginSdkBrowserActivityBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates with attachToRoot false so the returned view is the layout's own root and not
        // the parent, which bind needs; the view is added to the parent by hand afterwards, so
        // parent must be non-null whenever attachToParent is true.
        View root = inflater.inflate(R.layout.daum_login_sdk_browser_activity, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Every child must be present, or a NullPointerException names the first missing id.
     */
    @NonNull
    public static DaumLoginSdkBrowserActivityBinding bind(@NonNull View rootView) {
        // id keeps the last id looked up, so breaking out of the labelled block leaves it naming
        // the missing view.
        int id;
        missingId: {
            id = R.id.loading;
            ProgressBar loading = ViewBindings.findChildViewById(rootView, id);
            if (loading == null) {
                break missingId;
            }
            id = R.id.web_view_container;
            FrameLayout webViewContainer = ViewBindings.findChildViewById(rootView, id);
            if (webViewContainer == null) {
                break missingId;
            }
            // The root is cast to FrameLayout, so a root of any other class throws
            // ClassCastException even when both children are present.
            return new DaumLoginSdkBrowserActivityBinding((FrameLayout) rootView, loading, webViewContainer);
        }
        String missingName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingName));
    }
}
