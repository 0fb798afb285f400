/*
 * Lets the user pick address items from several tabbed pages and hands the chosen items back to
 * the screen that opened it. A ViewPager shows one page per type from SolAddressManager, and
 * onCreate builds a matching row of tabs. Pages report each selection change through
 * changeSelected, which keeps selectedItems in step with the BubbleHandler and switches the header
 * between a plain title and a bubble area with a count. BubbleHandler reports its line count
 * through onChange, and updateSelectedLayout uses that count and the list size to choose the
 * bubble layout. The done button writes the list and the requested field type into the result,
 * back first clears the selection before it closes, and a broadcast receiver registered in
 * onCreate closes the screen from outside.
 */
package net.daum.android.solmail.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import java.util.ArrayList;
import java.util.List;

import net.daum.android.solmail.R;
import net.daum.android.solmail.activity.write.BubbleHandler;
import net.daum.android.solmail.adapter.AddressAdapter;
import net.daum.android.solmail.adapter.AddressGroupListAdapter;
import net.daum.android.solmail.adapter.AddressPagerAdapter;
import net.daum.android.solmail.adapter.SelectedListAdapter;
import net.daum.android.solmail.address.SolAddressManager;
import net.daum.android.solmail.address.base.AddressItem;
import net.daum.android.solmail.address.base.AddressManager;
import net.daum.android.solmail.permission.PermissionHelper;
import net.daum.android.solmail.permission.PermissionListener;
import net.daum.android.solmail.util.FontUtils;
import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.util.SStringUtils;
import net.daum.android.solmail.util.UIUtils;
import net.daum.android.solmail.widget.MailLayoutInflater;
import net.daum.android.solmail.widget.NewMailDialog;
import net.daum.android.solmail.widget.WriteBubble;

/**
 * Serves as the pages' adapter listener, as the click listener for the delete buttons in the
 * selected list, and as the listener for the contacts permission request.
 */
public class NewAddressActivity extends BaseSyncFragmentActivity implements View.OnClickListener, AddressAdapter.OnAddressAdapterListener, PermissionListener {
    /**
     * Both keys are read from the launching intent and written into the result intent when done is
     * pressed.
     */
    public static final String KEY_DATA = "addressItemList";
    public static final String KEY_TYPE = "addressItemType";

    /**
     * The value received under KEY_TYPE is returned unchanged with the result, so the caller knows
     * which recipient field the items belong to.
     */
    public static final int TYPE_TO = 1;
    public static final int TYPE_CC = 2;
    public static final int TYPE_BCC = 3;

    @BindView(R.id.address_tab_pager)
    ViewPager viewPager;

    @BindView(R.id.address_root)
    RelativeLayout rootLayout;

    @BindView(R.id.selected_address_bubble_wrap)
    RelativeLayout rootSelectedBubbleLayout;

    @BindView(R.id.view_pager_wrap)
    LinearLayout rootViewPagerLayout;

    @BindView(R.id.selected_listview)
    ListView selectedListView;

    @BindView(R.id.selected_list_wrap)
    LinearLayout selectedListLayout;

    @BindView(R.id.selected_item_layout)
    LinearLayout bubbleAndTextLayout; // bubble with text view area

    @BindView(R.id.selected_item_text)
    TextView selectedText; // shows selected in bubble area

    @BindView(R.id.selected_item_bubble)
    WriteBubble selectedBubble; // only one representative bubble in bubble area

    @BindView(R.id.selected_bubble_layout)  //parent of bubble & group
    RelativeLayout bubbleOnlyLayout; // bubble area

    @BindView(R.id.tab_wrap)
    ViewGroup tabWrap;

    @BindView(R.id.address_done_btn)
    TextView doneButton;

    @BindView(R.id.address_close_btn)
    ImageView closeButton;

    @BindView(R.id.address_title)
    TextView titleView;

    @BindView(R.id.address_count)
    TextView countView;

    @BindView(R.id.expand_selected_layout_button)
    ImageView expandButton;

    private Unbinder unbinder;

    private AddressPagerAdapter pagerAdapter;

    /**
     * Items in the order they were selected. The same list object is given to SelectedListAdapter,
     * so calling notifyDataSetChanged after each change is enough to refresh the list, and row
     * tags index into it.
     */
    private ArrayList<AddressItem> selectedItems = new ArrayList<>();
    /**
     * These three lists run in parallel and are indexed by tab position. onCreate rebuilds them,
     * and selectTab expects each to hold getTypeCount() entries.
     */
    private ArrayList<TextView> tabTextViews;
    private ArrayList<View> tabDividers;
    private ArrayList<View> tabTransparentDividers;
    private PermissionHelper permissionHelper;
    private BubbleHandler bubbleHandler;

    private int addressType; // intent type
    private boolean toggleFlag = false;
    private boolean isDummyNeeded = true; // the bubble area still needs its first-time setup

    /**
     * Sizes in dp for the bubble area; resizingBubbleOnlyLayout converts each one to pixels
     * separately.
     */
    public static final float SELECTED_LAYOUT_DEFAULT_HEIGHT = 52.0F;
    public static final float SELECTED_LAYOUT_ROW_HEIGHT = 28.0F;
    public static final float SELECTED_LAYOUT_ROW_BETWEEN_MARGIN = 6.0F;
    public static final float SELECTED_LAYOUT_ROW_TOP_MARGIN = 12.0F;
    /**
     * Last line count reported by BubbleHandler. It stays 0 until the first report, and
     * updateSelectedLayout treats that the same as a single line.
     */
    private int numberOfLines;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_new);
        // Binding has to follow setContentView, because it looks the views up in the window's
        // content.
        unbinder = ButterKnife.bind(this);

        setStatusBarStyleLight(true);

        // BubbleHandler lays out the selected bubbles inside bubbleOnlyLayout. Line count changes
        // come back through getThemeResId to onChange, and a bubble click deselects that item.
        bubbleHandler = new BubbleHandler(this, this, bubbleOnlyLayout, null);
        bubbleHandler.setOnLineChangedListener(this::getThemeResId);
        bubbleHandler.setOnBubbleClickListener(this::handleBubbleClicked);

        // Keeps up to three pages on each side of the current one alive, so their fragments are
        // not destroyed when the user moves between tabs.
        viewPager.setOffscreenPageLimit(3);
        int[] typeList = SolAddressManager.getInstance().getTypeList();
        pagerAdapter = new AddressPagerAdapter(getSupportFragmentManager(), typeList);
        pagerAdapter.setOnAddressAdapterListener(this);
        viewPager.setAdapter(pagerAdapter);
        // Runs for swipes and for setCurrentItem alike: it highlights the matching tab, refreshes
        // that page's data and logs the flip.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
                pagerAdapter.refresh(position);
                sendClick("flipping");
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageScrollStateChanged(int state) {}
        });

        // The single-bubble summary area only appears once the bubbles need more than one line.
        bubbleAndTextLayout.setVisibility(View.INVISIBLE);

        selectedListView = (ListView) findViewById(R.id.selected_listview);
        SelectedListAdapter adapter = new SelectedListAdapter(this, selectedItems);
        adapter.setOnClickListener(this);
        selectedListView.setAdapter(adapter);
        selectedListView.setDivider(null);

        // When the extra is missing, the type falls back to TYPE_TO.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            addressType = extras.getInt(KEY_TYPE, TYPE_TO);
        }

        AddressManager addressManager = SolAddressManager.getInstance();
        typeList = addressManager.getTypeList();
        int i = 0;
        // Clears earlier tabs so that repeated setup never stacks a second row.
        tabWrap.removeAllViews();
        if (tabTextViews != null) {
            tabTextViews.clear();
        }
        tabTextViews = new ArrayList<>();
        if (tabDividers != null) {
            tabDividers.clear();
        }
        tabDividers = new ArrayList<>();
        if (tabTransparentDividers != null) {
            tabTransparentDividers.clear();
        }
        tabTransparentDividers = new ArrayList<>();
        // One tab per type, in the same order the pager adapter received. The tag is the
        // zero-based index, so for three types the tabs carry 0, 1 and 2, matching the page
        // positions.
        for (int type : typeList) {
            LinearLayout tabLayout = (LinearLayout) MailLayoutInflater.inflate(this, R.layout.address_tab_item, tabWrap, false);
            TextView view = (TextView) tabLayout.findViewById(R.id.recent_view_tab);
            view.setText(addressManager.getNameResIdForType(type));
            view.setTag(Integer.valueOf(i++));
            view.setOnClickListener(this::handleTabClicked);
            tabWrap.addView(tabLayout);
            tabTextViews.add(view);
            tabDividers.add(tabLayout.findViewById(R.id.address_tab_divider));
            tabTransparentDividers.add(tabLayout.findViewById(R.id.address_tab_divider_transparent));
        }
        // Highlights the first tab to match the pager's starting page 0.
        selectTab(0);

        // The receiver closes this screen when the matching action is broadcast, and onDestroy
        // unregisters it.
        permissionHelper = new PermissionHelper(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("net.daum.android.solmail.activity.finish.write");
        registerReceiver(finishReceiver, filter);
    }

    /**
     * Only forwards BubbleHandler's new line count to onChange.
     */
    private void getThemeResId(int lineCount) {
        onChange(lineCount);
    }

    /**
     * Deselects the clicked bubble's item through changeSelected, which removes it from both the
     * list and the bubbles. The pages are then refreshed so they show the item as unselected.
     */
    private void handleBubbleClicked(AddressItem item) {
        item.setSelected(false);
        changeSelected(item);
        if (selectedItems.size() == 0) {
            reverseTransition();
        }
        ((AddressPagerAdapter) viewPager.getAdapter()).refresh();
    }

    /**
     * Runs once READ_CONTACTS is granted. It moves to the page stored under "targetPosition" by
     * handleTabClicked, unless the activity is already finishing.
     */
    @Override
    public void onPermissionGrant() {
        if (!isFinishing()) {
            Integer num = (Integer) this.permissionHelper.getParams("targetPosition");
            if (num != null) {
                this.viewPager.setCurrentItem(num.intValue(), true);
            }
        }
    }

    /**
     * If the permission is refused, the pager goes back to the first page.
     */
    @Override
    public void onPermissionDeny(List<String> list) {
        viewPager.setCurrentItem(0);
    }

    @Override
    public void onStop() {
        super.onStop();
        this.permissionHelper.clean();
    }

    BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    /**
     * The tag holds the tab index, and -1 falls back to the current page. When the page type needs
     * the contacts permission, the page is not switched here; onPermissionGrant or
     * onPermissionDeny switches it once the request is answered.
     */
    private void handleTabClicked(View tabView) {
        int tag = (Integer) tabView.getTag();
        sendClick("address " + tag);
        int[] typeList = SolAddressManager.getInstance().getTypeList();

        boolean readPermissionRequested = false;
        int position = tag;
        if (tag == -1) {
            position = viewPager.getCurrentItem();
        }
        // this tab type needs the contacts permission before it is shown
        if (typeList[position] == 2) {
            // Clears state from any earlier request, so only this tab's position is stored as the
            // target.
            permissionHelper.clean();
            permissionHelper.clearParam();
            permissionHelper.setParams("targetPosition", position);
            permissionHelper.addPermissionListener(this).addPermission("android.permission.READ_CONTACTS").validate();
            readPermissionRequested = true;
        }
        if (!readPermissionRequested) {
            viewPager.setCurrentItem(tag, true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (unbinder != null) {
            unbinder.unbind();
        }

        unregisterReceiver(finishReceiver);
    }

    /**
     * Handles the close, done and expand buttons.
     */
    @OnClick({R.id.address_close_btn, R.id.address_done_btn, R.id.expand_selected_layout_button})
    public void Click(View view) {
        switch (view.getId()) {
            case R.id.address_close_btn:
                finish();
                break;
            case R.id.address_done_btn:
                // If nothing is selected, done closes the screen without setting a result.
                if (selectedItems.size() > 0) {
                    Intent intent = getIntent();
                    // Reuses the launching intent to carry the result, so any extras it arrived
                    // with are returned as well.
                    intent.putExtra(KEY_DATA, selectedItems);
                    intent.putExtra(KEY_TYPE, addressType);
                    setResultMail(RESULT_OK, intent);
                }
                sendClick("done");
                finish();
                break;
            case R.id.expand_selected_layout_button:
                // toggleFlag tells whether the selected list is currently expanded
                if (selectedItems.size() <= 0 || toggleFlag) {
                    toggleFlag = false;
                    expandButton.setBackgroundResource(R.drawable.btn_contacts_down);
                    expandButton.setContentDescription(getString(R.string.accessibility_address_expand_selected_list)); //collapsed, change to expand

                    // Collapses the list: the bubble layout is shown again for the current line
                    // count and the list is hidden.
                    onForegroundChanged(true);
                } else {
                    toggleFlag = true;
                    expandButton.setBackgroundResource(R.drawable.btn_contacts_up);
                    expandButton.setContentDescription(getString(R.string.accessibility_address_collapse_selected_list)); //expanded, change to collapsed

                    setSelectedListVisible(true);
                }

                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Bubbles are laid out again because the available width changes with the new
        // configuration.
        bubbleHandler.arrange();
        bubbleHandler.configurationChanged(newConfig);
    }

    /**
     * Shrinks the header to its default height and hides the bubble area. When the argument is
     * true, updateSelectedLayout then shows whichever area fits the current selection and may
     * resize the header again. The selected list always ends up hidden.
     */
    private void onForegroundChanged(boolean selectedListItemClick) {
        resizingLayout(rootSelectedBubbleLayout); // root bubble layout change to default height
        bubbleOnlyLayout.setVisibility(View.GONE); // bubble area hide
        if (selectedListItemClick) {
            updateSelectedLayout();
        }
        setSelectedListVisible(false);
    }

    private void setSelectedListVisible(boolean showList) {
        if (showList) {
            selectedListLayout.setVisibility(View.VISIBLE); // show selected list
        } else {
            selectedListLayout.setVisibility(View.INVISIBLE); // hide selected list
        }
    }

    /**
     * Returns the header to title mode and hides the bubble area, done button and count. It also
     * resets the expand toggle and sets isDummyNeeded, so the next selection repeats the
     * first-time setup in changeSelected.
     */
    private void reverseTransition() {
        rootSelectedBubbleLayout.setVisibility(View.INVISIBLE); // root bubble layout hide
        doneButton.setVisibility(View.GONE); // done button hide
        titleView.setVisibility(View.VISIBLE); // title show
        countView.setVisibility(View.GONE); // count field hide

        LinearLayout container = (LinearLayout) findViewById(R.id.view_pager_wrap);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) container.getLayoutParams();
        // RelativeLayout keeps one anchor per rule, so this replaces the earlier BELOW anchor set
        // in changeSelected.
        layoutParams.addRule(RelativeLayout.BELOW, R.id.anchor_divider); // viewpager change top view to title divider
        rootViewPagerLayout.setLayoutParams(layoutParams);
        toggleFlag = false;
        expandButton.setBackgroundResource(R.drawable.btn_contacts_down);
        isDummyNeeded = true;
    }

    public void resizingLayout(ViewGroup view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // 52 dp, the height of one bubble row.
        params.height = UIUtils.convertDipToPx(this, SELECTED_LAYOUT_DEFAULT_HEIGHT);
        view.setLayoutParams(params);
    }

    /**
     * Sizes the header and the bubble area from numberOfLines. One line or none keeps 52 dp. Two
     * lines give 28×2 + 6×1 + 12×2 − 1.55×2 = 82.9 dp, with each term rounded to pixels on its
     * own.
     */
    public void resizingBubbleOnlyLayout() {
        int height = UIUtils.convertDipToPx(this, SELECTED_LAYOUT_DEFAULT_HEIGHT);
        if (numberOfLines > 1) {
            height =
                UIUtils.convertDipToPx(this, SELECTED_LAYOUT_ROW_HEIGHT) * numberOfLines +
                UIUtils.convertDipToPx(this, SELECTED_LAYOUT_ROW_BETWEEN_MARGIN) * (numberOfLines - 1) +
                UIUtils.convertDipToPx(this, SELECTED_LAYOUT_ROW_TOP_MARGIN) * 2 -
                UIUtils.convertDipToPx(this, 1.55F) * numberOfLines;
        }
        ViewGroup.LayoutParams params = rootSelectedBubbleLayout.getLayoutParams();
        params.height = height;
        rootSelectedBubbleLayout.setLayoutParams(params);

        ViewGroup.LayoutParams params2 = bubbleOnlyLayout.getLayoutParams();
        params2.height = height;
        bubbleOnlyLayout.setLayoutParams(params2);
    }

    @Override
    public void selectedGroupInformation(AddressItem it) {
        AddressGroupListAdapter adapter = new AddressGroupListAdapter(NewAddressActivity.this, it);
        dialog = new NewMailDialog.Builder(this)
                .setTitle(R.string.dialog_title_group_member_list)
                .setAdapterWithCancelButton(adapter, null)
                .createLongListPopup();
        dialog.show();
    }

    /**
     * Resets every tab to the unselected look, then highlights the tab at position, which must be
     * below the number of tabs.
     */
    public void selectTab(int position) {
        int tabCount = SolAddressManager.getInstance().getTypeCount();
        for (int i = 0; i < tabCount; i++) {
            TextView view = tabTextViews.get(i);
            // The colours are ARGB, so 0x00ffffff makes the second divider fully transparent.
            view.setTextColor(0xff888888);
            tabDividers.get(i).setBackgroundColor(0xffd1d1d1);
            tabTransparentDividers.get(i).setBackgroundColor(0x00ffffff);
            FontUtils.applyFakeBold(view, false);
        }
        TextView view2 = tabTextViews.get(position);
        view2.setTextColor(0xff111111);
        FontUtils.applyFakeBold(view2, true);
        tabDividers.get(position).setBackgroundColor(0xff121212);
        tabTransparentDividers.get(position).setBackgroundColor(0xff121212);
    }

    @Override
    public boolean changeSelected(AddressItem item) {
        boolean success = true;
        if (item.isSelected()) {
            // select
            if (bubbleHandler.addAddressItem(item)) {
                selectedItems.add(item);
            } else {
                success = false;
            }
        } else {
            // deselect
            selectedItems.remove(item);
            bubbleHandler.removeAddressItem(item);
        }

        LogUtils.d("TEST", "------- [changeSelected]  selectedList.size() : " + selectedItems.size() + ", numberOfLines : " + numberOfLines + ", toggleFlag : " + toggleFlag);

        // Switches the header to count mode and anchors the pager below the bubble wrap, so the
        // two do not overlap.
        if (selectedItems.size() > 0) {
            rootSelectedBubbleLayout.setVisibility(View.VISIBLE); // root bubble layout show
            doneButton.setVisibility(View.VISIBLE); // done button show
            titleView.setVisibility(View.GONE); // title hide
            countView.setVisibility(View.VISIBLE); // count field show
            countView.setText(Integer.toString(selectedItems.size()));
            LinearLayout container = (LinearLayout) findViewById(R.id.view_pager_wrap);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) container.getLayoutParams();
            params.addRule(RelativeLayout.BELOW, R.id.selected_address_bubble_wrap);
            rootViewPagerLayout.setLayoutParams(params);
            updateSelectedLayout();
            // Runs after updateSelectedLayout, so on the first selection after an empty state the
            // header goes back to the default height and both areas are made visible.
            if (isDummyNeeded) {
                isDummyNeeded = false;
                resizingLayout(rootSelectedBubbleLayout);
                rootSelectedBubbleLayout.setVisibility(View.VISIBLE);
                bubbleOnlyLayout.setVisibility(View.VISIBLE);
            }
        } else {
            doneButton.setVisibility(View.GONE); // done button hide
            reverseTransition();
        }
        ((SelectedListAdapter) selectedListView.getAdapter()).notifyDataSetChanged();

        return success;
    }

    /**
     * Mode for a single line: the full bubble area is shown and sized by resizingBubbleOnlyLayout.
     */
    private void updateSystemUi() {
        bubbleOnlyLayout.setVisibility(View.VISIBLE); // show bubble area
        bubbleAndTextLayout.setVisibility(View.GONE); // gone bubble and text area
        resizingBubbleOnlyLayout(); // reset height
    }

    /**
     * Mode for several lines: the first item is shown as one bubble, with text that counts the
     * others. For example, 5 selected items put "4" into the template.
     */
    private void setTransparentStatusBar() {
        bubbleOnlyLayout.setVisibility(View.GONE); // gone bubble area
        bubbleAndTextLayout.setVisibility(View.VISIBLE); // show bubble and text area

        //one bubble and text string update
        if (0 != selectedItems.size()) {
            selectedBubble.setItem(selectedItems.get(0));
            selectedBubble.arrange();
            selectedText.setText(SStringUtils.getTemplateMessage(this, R.string.bubble_etc_template, String.valueOf(selectedItems.size() - 1)));

            selectedBubble.requestLayout();
        }
    }

    /**
     * Records the line count reported by BubbleHandler and updates the layout to match it.
     */
    public void onChange(int lineCount) {
        LogUtils.d("TEST", "------- [onChange]  selectedList.size() : " + selectedItems.size() + ", numberOfLines : " + lineCount + ", toggleFlag : " + toggleFlag);

        numberOfLines = lineCount;
        updateSelectedLayout();
    }

    /**
     * Picks the layout mode. No items means collapsed, more than one line means the single-bubble
     * summary, and otherwise the full bubble area.
     */
    private void updateSelectedLayout() {
        if (selectedItems.size() == 0) {
            onForegroundChanged(false);
        } else if (numberOfLines > 1) {
            setTransparentStatusBar();
        } else {
            updateSystemUi();
        }
    }

    /**
     * Handles the delete buttons in the selected list. Each button's tag holds its row index in
     * selectedItems, so the index must be in range when the button is clicked.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.address_delete) {
            // The tag is an Object, so it goes through a string before it is parsed as an int.
            int index = Integer.parseInt(view.getTag() + "");
            selectedItems.get(index).setSelected(false);
            changeSelected(selectedItems.get(index));
            if (selectedItems.size() == 0) {
                setSelectedListVisible(false);
            }
            ((SelectedListAdapter) selectedListView.getAdapter()).notifyDataSetChanged();
            ((AddressPagerAdapter) viewPager.getAdapter()).refresh();
        }
    }

    /**
     * While items are selected, back deselects all of them and stays on the screen; only a second
     * back with nothing selected closes it.
     */
    @Override
    public void onBackPressed() {
        if (selectedItems.size() > 0) {
            for (AddressItem item : selectedItems) {
                item.setSelected(false);
            }
            selectedItems.clear();
            bubbleHandler.removeAllAddressItem();
            doneButton.setVisibility(View.GONE); // hide done button
            reverseTransition();
            ((SelectedListAdapter) selectedListView.getAdapter()).notifyDataSetChanged();
            setSelectedListVisible(false);
        } else {
            finish();
        }
    }

    /**
     * Deleting is done through changeSelected, so this callback does nothing.
     */
    @Override
    public void deleteItem(AddressItem item) {
    }
}
