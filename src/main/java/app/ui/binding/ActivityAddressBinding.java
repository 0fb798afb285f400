/*
 * Holds the address picker screen's views as final fields: the RelativeLayout root and fourteen
 * children. Nothing here inflates or searches a layout, so the holder is built from views already
 * in hand. Besides their own names, some views are reachable under other names: twelve more fields
 * point to eight of the constructor's views, four of them under two extra names each.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager2.widget.ViewPager2;
import net.daum.android.mail.common.ui.bubble.view.WriteBubble;

/**
 * View binding for layout activity_address.
 */
public final class ActivityAddressBinding implements ViewBinding {

    @NonNull
    public final RelativeLayout rootView;

    @NonNull
    public final ImageView addressCloseBtn;

    @NonNull
    public final TextView addressCount;

    @NonNull
    public final TextView addressDoneBtn;

    @NonNull
    public final ViewPager2 addressTabPager;

    @NonNull
    public final TextView addressTitle;

    @NonNull
    public final ImageView expandSelectedLayoutButton;

    @NonNull
    public final RelativeLayout selectedAddressBubbleWrap;

    @NonNull
    public final RelativeLayout selectedBubbleLayout;

    @NonNull
    public final WriteBubble selectedItemBubble;

    @NonNull
    public final LinearLayout selectedItemLayout;

    @NonNull
    public final TextView selectedItemText;

    @NonNull
    public final LinearLayout selectedListWrap;

    /**
     * A plain ListView, kept apart from the ViewPager2 tabs. It is reachable as selectedListview
     * and listView.
     */
    @NonNull
    public final ListView selectedListview;

    @NonNull
    public final LinearLayout tabWrap;

    /** Same view as addressCloseBtn. */
    @NonNull
    public final ImageView closeBtn;

    /** Same view as addressCount. */
    @NonNull
    public final TextView count;

    /** Same view as addressDoneBtn. */
    @NonNull
    public final TextView doneBtn;

    /** Same view as addressTabPager. */
    @NonNull
    public final ViewPager2 tabPager;

    /** Same view as addressTitle. */
    @NonNull
    public final TextView title;

    /** Same view as expandSelectedLayoutButton. */
    @NonNull
    public final ImageView expandButton;

    /** Same view as selectedListWrap. */
    @NonNull
    public final LinearLayout listWrap;

    /** Same view as selectedListview. */
    @NonNull
    public final ListView listView;

    /** Same view as addressTitle. */
    @NonNull
    public final TextView titleView;

    /** Same view as addressDoneBtn. */
    @NonNull
    public final TextView selectionLayout;

    /** Same view as addressCount. */
    @NonNull
    public final TextView selectionCount;

    /** Same view as addressTabPager. */
    @NonNull
    public final ViewPager2 viewPager;

    /**
     * The constructor takes only the fifteen views. The alias fields are filled from the same
     * parameters, so no view is looked up twice and an alias can never hold a different object
     * from its source.
     */
    public ActivityAddressBinding(@NonNull RelativeLayout rootView, @NonNull ImageView addressCloseBtn, @NonNull TextView addressCount, @NonNull TextView addressDoneBtn, @NonNull ViewPager2 addressTabPager, @NonNull TextView addressTitle, @NonNull ImageView expandSelectedLayoutButton, @NonNull RelativeLayout selectedAddressBubbleWrap, @NonNull RelativeLayout selectedBubbleLayout, @NonNull WriteBubble selectedItemBubble, @NonNull LinearLayout selectedItemLayout, @NonNull TextView selectedItemText, @NonNull LinearLayout selectedListWrap, @NonNull ListView selectedListview, @NonNull LinearLayout tabWrap) {
        this.rootView = rootView;
        this.addressCloseBtn = addressCloseBtn;
        this.addressCount = addressCount;
        this.addressDoneBtn = addressDoneBtn;
        this.addressTabPager = addressTabPager;
        this.addressTitle = addressTitle;
        this.expandSelectedLayoutButton = expandSelectedLayoutButton;
        this.selectedAddressBubbleWrap = selectedAddressBubbleWrap;
        this.selectedBubbleLayout = selectedBubbleLayout;
        this.selectedItemBubble = selectedItemBubble;
        this.selectedItemLayout = selectedItemLayout;
        this.selectedItemText = selectedItemText;
        this.selectedListWrap = selectedListWrap;
        this.selectedListview = selectedListview;
        this.tabWrap = tabWrap;
        // From here each field reuses an earlier parameter. For example, addressCount is stored in
        // addressCount, count and selectionCount, so a setText through selectionCount changes the
        // text read through count.
        this.closeBtn = addressCloseBtn;
        this.count = addressCount;
        this.doneBtn = addressDoneBtn;
        this.tabPager = addressTabPager;
        this.title = addressTitle;
        this.expandButton = expandSelectedLayoutButton;
        this.listWrap = selectedListWrap;
        this.listView = selectedListview;
        // These are second extra names: addressTitle, addressDoneBtn, addressCount and
        // addressTabPager each get one more field. selectionLayout holds the done button, a
        // TextView, not a layout container.
        this.titleView = addressTitle;
        this.selectionLayout = addressDoneBtn;
        this.selectionCount = addressCount;
        this.viewPager = addressTabPager;
    }

    /**
     * Returns the RelativeLayout given as rootView, the view a host sets as its content or adds to
     * a container.
     */
    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }
}
