/*
 * Holds typed references to the content group of activity_mail: a RelativeLayout root holding the
 * floating button's wrapper, the floating write button, and the list and read fragment containers.
 * There is no inflate here; the binding is built only by bind, from a view that is already in the
 * tree, as ActivityMailBinding.bind does. Two extra fields give second names to two of the bound
 * views.
 */
package net.daum.android.mail.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import net.daum.android.mail.R;

/**
 * View binding for the content group (id content) of layout activity_mail.
 */
public final class ActivityMailContentBinding implements ViewBinding {

    @NonNull
    public final RelativeLayout rootView;

    /**
     * This holds the CoordinatorLayout that wraps the floating write button.
     */
    @NonNull
    public final CoordinatorLayout floatingMailWrap;

    @NonNull
    public final FloatingActionButton floatingWriteButton;

    @NonNull
    public final RelativeLayout listFragmentContainer;

    @NonNull
    public final LinearLayout readFragmentContainer;

    /** Same view as floatingWriteButton. */
    @NonNull
    public final FloatingActionButton floatingButton;

    /** Same view as readFragmentContainer. */
    @NonNull
    public final LinearLayout panelLayout;

    /**
     * Four views are looked up; floatingButton and panelLayout are filled from the
     * floatingWriteButton and readFragmentContainer parameters.
     */
    public ActivityMailContentBinding(@NonNull RelativeLayout rootView, @NonNull CoordinatorLayout floatingMailWrap, @NonNull FloatingActionButton floatingWriteButton, @NonNull RelativeLayout listFragmentContainer, @NonNull LinearLayout readFragmentContainer) {
        this.rootView = rootView;
        this.floatingMailWrap = floatingMailWrap;
        this.floatingWriteButton = floatingWriteButton;
        this.listFragmentContainer = listFragmentContainer;
        this.readFragmentContainer = readFragmentContainer;
        this.floatingButton = floatingWriteButton;
        this.panelLayout = readFragmentContainer;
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
        // The ids are checked in this order: floating_mail_wrap, floating_write_button,
        // list_fragment_container, read_fragment_container. The first one missing ends the block
        // with id set to it.
        missingId: {
            id = R.id.floating_mail_wrap;
            // findChildViewById searches the views below rootView; the result's type is taken from
            // the variable, so a view of another class under this id fails with ClassCastException
            // at the assignment.
            CoordinatorLayout floatingMailWrap = ViewBindings.findChildViewById(rootView, id);
            if (floatingMailWrap == null) {
                break missingId;
            }
            id = R.id.floating_write_button;
            FloatingActionButton floatingWriteButton = ViewBindings.findChildViewById(rootView, id);
            if (floatingWriteButton == null) {
                break missingId;
            }
            id = R.id.list_fragment_container;
            RelativeLayout listFragmentContainer = ViewBindings.findChildViewById(rootView, id);
            if (listFragmentContainer == null) {
                break missingId;
            }
            id = R.id.read_fragment_container;
            LinearLayout readFragmentContainer = ViewBindings.findChildViewById(rootView, id);
            if (readFragmentContainer == null) {
                break missingId;
            }
            // The root must be a RelativeLayout, or the cast throws ClassCastException.
            return new ActivityMailContentBinding((RelativeLayout) rootView, floatingMailWrap, floatingWriteButton, listFragmentContainer, readFragmentContainer);
        }
        // Reached only through break, so id names the view that was missing, for example
        // "net.daum.android.mail:id/read_fragment_container".
        String missingName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingName));
    }
}
