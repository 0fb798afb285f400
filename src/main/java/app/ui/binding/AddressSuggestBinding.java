/*
 * Holds the views of one address suggestion row as final fields: a RelativeLayout root and four
 * TextViews for the email, the profile, the text and a prepared text. The holder is built from
 * views already found; nothing here inflates the row.
 */
package app.ui.binding;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * View binding for layout address_suggest_row.
 */
public final class AddressSuggestBinding implements ViewBinding {

    @NonNull
    public final RelativeLayout rootView;

    @NonNull
    public final TextView suggestEmail;

    @NonNull
    public final TextView suggestPrepareText;

    @NonNull
    public final TextView suggestProfile;

    @NonNull
    public final TextView suggestText;

    /**
     * Stores the views as passed, and each field stays fixed for the holder's lifetime. getRoot
     * returns the RelativeLayout given here.
     */
    public AddressSuggestBinding(@NonNull RelativeLayout rootView, @NonNull TextView suggestEmail, @NonNull TextView suggestPrepareText, @NonNull TextView suggestProfile, @NonNull TextView suggestText) {
        this.rootView = rootView;
        this.suggestEmail = suggestEmail;
        this.suggestPrepareText = suggestPrepareText;
        this.suggestProfile = suggestProfile;
        this.suggestText = suggestText;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }
}
