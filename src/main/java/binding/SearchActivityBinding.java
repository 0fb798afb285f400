/*
 * Holds typed references to the search screen's views: the input and its buttons, the folder and
 * option select boxes, the result list with its toolbar and checked-count title, and the error,
 * progress and suggestion areas. The root is a SoftKeyboardWatchWrap. There is no lookup method;
 * the constructor receives every view and stores it, and getRoot returns the root. The drawerMain
 * view is also reachable under a second name, keyboardWatcher.
 */
package binding;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import net.daum.android.mail.common.ui.toolbar.view.CustomToolbar;
import net.daum.android.mail.legacy.widget.SoftKeyboardWatchWrap;
import net.daum.android.mail.search.view.SearchFolderSelectBox;
import net.daum.android.mail.search.view.SearchOptionSelectBox;

/**
 * View binding for layout activity_search.
 */
public final class SearchActivityBinding implements ViewBinding {

    /**
     * rootView and drawerMain share the type SoftKeyboardWatchWrap but are separate parameters,
     * and nothing here checks whether they are the same object.
     */
    @NonNull
    public final SoftKeyboardWatchWrap rootView;

    @NonNull
    public final View checkedAnchorView;

    @NonNull
    public final ImageView cinnamonSearchCancel;

    /**
     * Whatever view is passed as drawerMain also becomes keyboardWatcher, so this argument fills
     * two fields.
     */
    @NonNull
    public final SoftKeyboardWatchWrap drawerMain;

    @NonNull
    public final RelativeLayout messageListError;

    @NonNull
    public final TextView messageListErrorText;

    @NonNull
    public final CircularProgressView progress;

    @NonNull
    public final TextView progressText;

    @NonNull
    public final ImageView searchBackBtn;

    @NonNull
    public final ImageView searchDeleteAllBtn;

    @NonNull
    public final TextView searchDetailBtn;

    @NonNull
    public final SearchFolderSelectBox searchFolderSelectbox;

    @NonNull
    public final EditText searchInput;

    @NonNull
    public final TextView searchListCheckedNumber;

    @NonNull
    public final CustomToolbar searchListToolbar;

    @NonNull
    public final RecyclerView searchListview;

    @NonNull
    public final RelativeLayout searchOptionLayout;

    @NonNull
    public final SearchOptionSelectBox searchOptionSelectbox;

    @NonNull
    public final ConstraintLayout searchProgressLayout;

    @NonNull
    public final RelativeLayout searchResultWebBtn;

    @NonNull
    public final LinearLayout searchSuggest;

    @NonNull
    public final LinearLayout searchTitleChecked;

    /** Same view as drawerMain. */
    @NonNull
    public final SoftKeyboardWatchWrap keyboardWatcher;

    /**
     * The constructor takes twenty-two views but fills twenty-three fields. Its arguments are
     * positional, and several neighbours share a type, such as the RelativeLayouts, the TextViews
     * and the two ImageViews after progressText. Swapping two of them still compiles but binds the
     * wrong view.
     */
    public SearchActivityBinding(@NonNull SoftKeyboardWatchWrap rootView, @NonNull View checkedAnchorView, @NonNull ImageView cinnamonSearchCancel, @NonNull SoftKeyboardWatchWrap drawerMain, @NonNull RelativeLayout messageListError, @NonNull TextView messageListErrorText, @NonNull CircularProgressView progress, @NonNull TextView progressText, @NonNull ImageView searchBackBtn, @NonNull ImageView searchDeleteAllBtn, @NonNull TextView searchDetailBtn, @NonNull SearchFolderSelectBox searchFolderSelectbox, @NonNull EditText searchInput, @NonNull TextView searchListCheckedNumber, @NonNull CustomToolbar searchListToolbar, @NonNull RecyclerView searchListview, @NonNull RelativeLayout searchOptionLayout, @NonNull SearchOptionSelectBox searchOptionSelectbox, @NonNull ConstraintLayout searchProgressLayout, @NonNull RelativeLayout searchResultWebBtn, @NonNull LinearLayout searchSuggest, @NonNull LinearLayout searchTitleChecked) {
        this.rootView = rootView;
        this.checkedAnchorView = checkedAnchorView;
        this.cinnamonSearchCancel = cinnamonSearchCancel;
        this.drawerMain = drawerMain;
        this.messageListError = messageListError;
        this.messageListErrorText = messageListErrorText;
        this.progress = progress;
        this.progressText = progressText;
        this.searchBackBtn = searchBackBtn;
        this.searchDeleteAllBtn = searchDeleteAllBtn;
        this.searchDetailBtn = searchDetailBtn;
        this.searchFolderSelectbox = searchFolderSelectbox;
        this.searchInput = searchInput;
        this.searchListCheckedNumber = searchListCheckedNumber;
        this.searchListToolbar = searchListToolbar;
        this.searchListview = searchListview;
        this.searchOptionLayout = searchOptionLayout;
        this.searchOptionSelectbox = searchOptionSelectbox;
        this.searchProgressLayout = searchProgressLayout;
        this.searchResultWebBtn = searchResultWebBtn;
        this.searchSuggest = searchSuggest;
        this.searchTitleChecked = searchTitleChecked;
        // keyboardWatcher is assigned last, from the drawerMain argument rather than from a
        // parameter of its own. Since both fields are final, they cannot drift apart later.
        this.keyboardWatcher = drawerMain;
    }

    @Override
    @NonNull
    public SoftKeyboardWatchWrap getRoot() {
        // Returns the SoftKeyboardWatchWrap given as rootView, typed as such rather than as a
        // plain View.
        return rootView;
    }
}
