/*
 * Binds the mail reading screen layout: a RelativeLayout root with an anchor view, a back icon
 * image, a ViewPager2 pager and a CustomToolbar. inflate creates the view tree from
 * read_base_fragment2 and passes its root to bind. bind looks up the four children in a fixed
 * order and builds the binding only when all are found. Fields are set once in the constructor and
 * never change.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;
import net.daum.android.mail.R;
import net.daum.android.mail.common.ui.toolbar.view.CustomToolbar;

/**
 * View binding for layout read_base_fragment2.
 */
public final class ReadBaseFragment2Binding implements ViewBinding {

    @NonNull
    public final RelativeLayout rootView;

    @NonNull
    public final View anchorView;

    @NonNull
    public final ImageView readBackIcon;

    @NonNull
    public final ViewPager2 readPager;

    @NonNull
    public final CustomToolbar toolbar;

    public ReadBaseFragment2Binding(@NonNull RelativeLayout rootView, @NonNull View anchorView, @NonNull ImageView readBackIcon, @NonNull ViewPager2 readPager, @NonNull CustomToolbar toolbar) {
        this.rootView = rootView;
        this.anchorView = anchorView;
        this.readBackIcon = readBackIcon;
        this.readPager = readPager;
        this.toolbar = toolbar;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ReadBaseFragment2Binding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false because inflate would otherwise return the parent, and bind
        // must receive the layout root; parent still supplies the layout params.
        View root = inflater.inflate(R.layout.read_base_fragment2, parent, false);
        // A true attachToParent needs a non-null parent, since addView is then called on it.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Every child must be present, or a NullPointerException names the first missing id.
     */
    @NonNull
    public static ReadBaseFragment2Binding bind(@NonNull View rootView) {
        int id;
        // Checks run anchor_view, read_back_icon, read_pager, toolbar; the first one not found
        // ends the block with id still set to it.
        missingId: {
            id = R.id.anchor_view;
            View anchorView = ViewBindings.findChildViewById(rootView, id);
            if (anchorView == null) {
                break missingId;
            }
            id = R.id.read_back_icon;
            ImageView readBackIcon = ViewBindings.findChildViewById(rootView, id);
            if (readBackIcon == null) {
                break missingId;
            }
            id = R.id.read_pager;
            ViewPager2 readPager = ViewBindings.findChildViewById(rootView, id);
            if (readPager == null) {
                break missingId;
            }
            id = R.id.toolbar;
            CustomToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }
            // The root cast throws ClassCastException if the layout's top view is not a
            // RelativeLayout.
            return new ReadBaseFragment2Binding((RelativeLayout) rootView, anchorView, readBackIcon, readPager, toolbar);
        }
        String missingName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingName));
    }
}
