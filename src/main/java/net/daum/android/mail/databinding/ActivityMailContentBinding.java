package net.daum.android.mail.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import net.daum.android.mail.R;

/**
 * View binding for layout activity_mail_content.
 */
public final class ActivityMailContentBinding implements ViewBinding {

    @NonNull
    public final RelativeLayout rootView;

    @NonNull
    public final ImageButton floatingWriteButton;

    @NonNull
    public final FrameLayout readFragmentContainer;

    public ActivityMailContentBinding(@NonNull RelativeLayout rootView, @NonNull ImageButton floatingWriteButton, @NonNull FrameLayout readFragmentContainer) {
        this.rootView = rootView;
        this.floatingWriteButton = floatingWriteButton;
        this.readFragmentContainer = readFragmentContainer;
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
    public static ActivityMailContentBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.floating_write_button;
            ImageButton floatingWriteButton = ViewBindings.findChildViewById(rootView, id);
            if (floatingWriteButton == null) {
                break missingId;
            }
            id = R.id.read_fragment_container;
            FrameLayout readFragmentContainer = ViewBindings.findChildViewById(rootView, id);
            if (readFragmentContainer == null) {
                break missingId;
            }
            return new ActivityMailContentBinding((RelativeLayout) rootView, floatingWriteButton, readFragmentContainer);
        }
        String missingName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingName));
    }
}
