/*
 * Holds typed references to the activity_mail layout: the DrawerLayout root, the nested content
 * binding and the content_wrap view. inflate inflates the layout without attaching it, optionally
 * adds it to parent, then hands it to bind. bind looks up each child by id in a fixed order and
 * builds the binding from what it finds.
 */
package net.daum.android.mail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import net.daum.android.mail.R;

/**
 * View binding for layout activity_mail.
 */
public final class ActivityMailBinding implements ViewBinding {

    @NonNull
    public final DrawerLayout rootView;

    @NonNull
    public final ActivityMailContentBinding content;

    /** Same view as content. */
    @NonNull
    public final ActivityMailContentBinding readStatus;

    @NonNull
    public final View contentWrap;

    /** Same view as rootView. */
    @NonNull
    public final DrawerLayout drawerLayout;

    /**
     * Only three views come in; readStatus and drawerLayout are filled from the content and
     * rootView parameters rather than being looked up.
     */
    public ActivityMailBinding(@NonNull DrawerLayout rootView, @NonNull ActivityMailContentBinding content, @NonNull View contentWrap) {
        this.rootView = rootView;
        this.content = content;
        this.contentWrap = contentWrap;
        this.readStatus = content;
        this.drawerLayout = rootView;
    }

    @Override
    @NonNull
    public DrawerLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityMailBinding inflate(@NonNull LayoutInflater inflater) {
        // This form passes no parent, so the root gets no layout params from a parent and is not
        // attached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityMailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attach set to false and then calling addView keeps the returned root as
        // the inflated view itself, while a given parent still supplies layout params.
        View root = inflater.inflate(R.layout.activity_mail, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Every child must be present, or a NullPointerException names the first missing id.
     */
    @NonNull
    public static ActivityMailBinding bind(@NonNull View rootView) {
        int id;
        // The labelled block is left at the first missing view. id then still holds that view's
        // id, which the code after the block turns into a resource name.
        missingId: {
            id = R.id.content;
            View contentView = ViewBindings.findChildViewById(rootView, id);
            if (contentView == null) {
                break missingId;
            }
            // content is bound before content_wrap is looked up, so a failure inside
            // ActivityMailContentBinding.bind surfaces before content_wrap is checked.
            ActivityMailContentBinding content = ActivityMailContentBinding.bind(contentView);
            id = R.id.content_wrap;
            View contentWrap = ViewBindings.findChildViewById(rootView, id);
            if (contentWrap == null) {
                break missingId;
            }
            // The root must be a DrawerLayout, or the cast throws ClassCastException.
            return new ActivityMailBinding((DrawerLayout) rootView, content, contentWrap);
        }
        // getResourceName gives a name such as "net.daum.android.mail:id/content_wrap" for the
        // exception message.
        String missingName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingName));
    }
}
