/*
 * Holds the message list screen's views as final fields: the RelativeLayout root with its toolbar,
 * two title bars (normal and checked), and the RecyclerView inside a SwipeRefreshLayout. It also
 * holds guide, error and footer areas, and buttons. Nothing here inflates or searches a layout;
 * the holder is built from views already found, and two of them are also reachable under second
 * field names.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import net.daum.android.mail.common.ui.toolbar.view.CustomToolbar;

/**
 * View binding for layout fragment_message_list.
 */
public final class MailListBinding implements ViewBinding {

    @NonNull
    public final RelativeLayout rootView;

    /**
     * Typed only as View, so any view class can fill this slot, and callers get no widget-specific
     * methods through it.
     */
    @NonNull
    public final View anchorView;

    @NonNull
    public final ImageButton editBtn;

    @NonNull
    public final LinearLayout fragmentListTitleChecked;

    @NonNull
    public final LinearLayout fragmentListTitleNormal;

    @NonNull
    public final CustomToolbar fragmentListToolbar;

    @NonNull
    public final ImageButton guideCloseButton;

    @NonNull
    public final LinearLayout listFooterLoading;

    @NonNull
    public final ImageView listTop;

    @NonNull
    public final ImageButton menuBtn;

    @NonNull
    public final ImageView messageListBackIcon;

    @NonNull
    public final TextView messageListCheckedNumber;

    @NonNull
    public final RelativeLayout messageListError;

    @NonNull
    public final RelativeLayout messageListGuide;

    @NonNull
    public final TextView messageListTitle;

    @NonNull
    public final RecyclerView messageListview;

    @NonNull
    public final SwipeRefreshLayout messageRefreshWrap;

    @NonNull
    public final ImageButton searchBtn;

    /** Same view as messageListview. */
    @NonNull
    public final RecyclerView recyclerView;

    /** Same view as messageRefreshWrap. */
    @NonNull
    public final SwipeRefreshLayout listContainer;

    /**
     * Takes eighteen views in a fixed order. Since many share a type, swapping two same-typed
     * arguments, such as editBtn and menuBtn, compiles and binds the wrong view without any error.
     */
    public MailListBinding(@NonNull RelativeLayout rootView, @NonNull View anchorView, @NonNull ImageButton editBtn, @NonNull LinearLayout fragmentListTitleChecked, @NonNull LinearLayout fragmentListTitleNormal, @NonNull CustomToolbar fragmentListToolbar, @NonNull ImageButton guideCloseButton, @NonNull LinearLayout listFooterLoading, @NonNull ImageView listTop, @NonNull ImageButton menuBtn, @NonNull ImageView messageListBackIcon, @NonNull TextView messageListCheckedNumber, @NonNull RelativeLayout messageListError, @NonNull RelativeLayout messageListGuide, @NonNull TextView messageListTitle, @NonNull RecyclerView messageListview, @NonNull SwipeRefreshLayout messageRefreshWrap, @NonNull ImageButton searchBtn) {
        this.rootView = rootView;
        this.anchorView = anchorView;
        this.editBtn = editBtn;
        this.fragmentListTitleChecked = fragmentListTitleChecked;
        this.fragmentListTitleNormal = fragmentListTitleNormal;
        this.fragmentListToolbar = fragmentListToolbar;
        this.guideCloseButton = guideCloseButton;
        this.listFooterLoading = listFooterLoading;
        this.listTop = listTop;
        this.menuBtn = menuBtn;
        this.messageListBackIcon = messageListBackIcon;
        this.messageListCheckedNumber = messageListCheckedNumber;
        this.messageListError = messageListError;
        this.messageListGuide = messageListGuide;
        this.messageListTitle = messageListTitle;
        this.messageListview = messageListview;
        this.messageRefreshWrap = messageRefreshWrap;
        this.searchBtn = searchBtn;
        // The last two assignments reuse parameters, so recyclerView and messageListview are one
        // RecyclerView, and listContainer and messageRefreshWrap are one SwipeRefreshLayout. A
        // refresh flag set through either name is seen through the other.
        this.recyclerView = messageListview;
        this.listContainer = messageRefreshWrap;
    }

    /**
     * Returns the RelativeLayout passed as rootView, which a host sets as the screen's content or
     * adds to a container.
     */
    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }
}
