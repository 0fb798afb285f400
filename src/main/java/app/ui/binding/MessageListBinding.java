/*
 * Pairs a MessageLinearLayout root with its DetectEmptyAreaRecyclerView for ViewBinding; the
 * constructor stores both as given, without checks, and getRoot returns the root layout.
 */
package app.ui.binding;

import android.view.View;

import androidx.viewbinding.ViewBinding;

import net.daum.android.mail.legacy.widget.DetectEmptyAreaRecyclerView;
import net.daum.android.mail.legacy.widget.MessageLinearLayout;

public final class MessageListBinding implements ViewBinding {

    public final MessageLinearLayout rootView;

    public final DetectEmptyAreaRecyclerView recyclerView;

    public MessageListBinding(MessageLinearLayout rootView, DetectEmptyAreaRecyclerView recyclerView) {
        this.rootView = rootView;
        this.recyclerView = recyclerView;
    }

    @Override
    public final View getRoot() {
        return rootView;
    }

}
