/*
 * Shows one mail folder as an expandable message list, keeps it in step with sync results, and
 * lets the user check, star, swipe and act on messages. Loads start in syncAll or syncLocalRange
 * and all end in syncCurrentFolder, which hands a FolderSyncModel to UISyncManager. The callbacks
 * feed refreshListDataAndView, which refills the shared list and redraws it through the
 * undo-adapter decorator. Selection lives in checkedMap and is read back by getCheckedMessages.
 * checkMap, goEditMode and exitEditMode set the list mode in ListUtils, and setModeUI redraws the
 * checked title bar and toolbar from it. The fragment registers with UISyncManager in onAttach and
 * unregisters in onDetach, and reacts to message and folder updates in between.
 */
package net.daum.android.solmail.fragment.messagelist.base;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.haarman.listviewanimations.itemmanipulation.contextualundo.ExpandableContextualUndoAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.daum.android.solmail.BaseFragment;
import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.NewMailActivity;
import net.daum.android.solmail.R;
import net.daum.android.solmail.account.AccountManager;
import net.daum.android.solmail.adapter.GroupMessageListAdapter;
import net.daum.android.solmail.anim.TransitionInfo;
import net.daum.android.solmail.command.FolderListCommand;
import net.daum.android.solmail.command.PushMessageDeleteAllCommand;
import net.daum.android.solmail.command.StarCommand;
import net.daum.android.solmail.command.base.CommandCallback;
import net.daum.android.solmail.db.FolderDAO;
import net.daum.android.solmail.db.MessageDAO;
import net.daum.android.solmail.db.ThreadMessageDAO;
import net.daum.android.solmail.env.EnvManager;
import net.daum.android.solmail.factory.SFolderFactory;
import net.daum.android.solmail.loader.ImageLoader;
import net.daum.android.solmail.log.TrackedLogManager;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.model.SMessage;
import net.daum.android.solmail.model.folder.ArchiveFolder;
import net.daum.android.solmail.model.folder.DraftsFolder;
import net.daum.android.solmail.model.folder.ImportantFolder;
import net.daum.android.solmail.model.folder.SentFolder;
import net.daum.android.solmail.model.folder.SpamFolder;
import net.daum.android.solmail.model.folder.UnreadFolder;
import net.daum.android.solmail.model.folder.base.SFolder;
import net.daum.android.solmail.model.folder.base.VirtualFolder;
import net.daum.android.solmail.model.folder.daum.DaumAttachFolder;
import net.daum.android.solmail.model.folder.daum.DaumImportantFolder;
import net.daum.android.solmail.model.folder.daum.DaumReserveFolder;
import net.daum.android.solmail.model.folder.daum.DaumScrapFolder;
import net.daum.android.solmail.model.folder.daum.DaumSentFolder;
import net.daum.android.solmail.model.folder.daum.DaumSentNotiFolder;
import net.daum.android.solmail.model.folder.daum.DaumUnreadFolder;
import net.daum.android.solmail.notification.MessageNotifier;
import net.daum.android.solmail.sync.imap.SyncModel;
import net.daum.android.solmail.uiSync.MailSyncHandler;
import net.daum.android.solmail.uiSync.SyncError;
import net.daum.android.solmail.uiSync.manager.UISyncManager;
import net.daum.android.solmail.uiSync.manager.model.FolderSyncModel;
import net.daum.android.solmail.util.ActivityUtils;
import net.daum.android.solmail.util.AnimUtils;
import net.daum.android.solmail.util.DeviceUtils;
import net.daum.android.solmail.util.ListUtils;
import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.util.PreferenceUtils;
import net.daum.android.solmail.util.SFolderUtils;
import net.daum.android.solmail.util.SStringUtils;
import net.daum.android.solmail.util.ThreadUtils;
import net.daum.android.solmail.widget.CustomToolbar;
import net.daum.android.solmail.widget.LoadingDialog;
import net.daum.android.solmail.widget.MailLayoutInflater;
import net.daum.android.solmail.widget.MailToast;
import net.daum.android.solmail.widget.MoreListView;
import net.daum.android.solmail.widget.Star;
import net.daum.android.solmail.widget.ToolbarItem;
import net.daum.android.solmail.widget.ToolbarItemFactory;
import net.daum.android.sticker.utils.StringUtils;
import net.daum.mf.common.BuildSettings;

import rx.exceptions.MissingBackpressureException;

/**
 * Implements UISyncManager.CommonSyncListener so that message, folder and history events reach the
 * list while it is attached.
 */
public class NewBaseMessageListFragment extends BaseFragment implements UISyncManager.CommonSyncListener {
    private static final String TAG = "NewBaseMessageListFragment";
    /**
     * Upper bound on checked messages. checkMap and checkAll refuse further checks with a toast
     * once getCheckedMessages() reaches 500, and checkMap stops treating later checks as a first
     * check at that size.
     */
    protected static final int LIST_MAX_SELECT_SIZE = 500;
    /**
     * Set in onAttach only when the activity implements ListActionListener, and cleared in
     * onDetach. goMessage, successStarCommand, onMessageRemoveOnTab and setModeUI test it for
     * null; the scroll callbacks call it directly.
     */
    ListActionListener actionListener;
    protected SFolder folder;
    /**
     * Backing list given to the adapter in setAdapter. refreshListDataAndView clears and refills
     * this same instance rather than replacing it, so every holder of the reference sees the new
     * rows.
     */
    protected List<SMessage> list;
    protected GroupMessageListAdapter adapter;
    /**
     * Wraps adapter to add swipe rows with undo. The list view, data refreshes and swipe enabling
     * go through it; when its notifyDataSetChanged(null) returns false, the code falls back to
     * adapter.notifyDataSetChanged.
     */
    protected ExpandableContextualUndoAdapter adapterDecorator;
    /**
     * Size of list just before the last refresh. In edit mode, onRefreshPulled uses it to reload
     * at least as many rows as were shown.
     */
    private int previousListSize;

    /**
     * Set by refreshListDataAndView for the sent-notification folder when a refresh brings no more
     * rows than the previous one did.
     */
    protected boolean endOfList;
    /**
     * Maps a message id to its checked flag. Entries set to false stay in the map, and ids no
     * longer in list are ignored, because getCheckedMessages walks list and keeps only ids mapped
     * to true.
     */
    protected Map<Long, Boolean> checkedMap = new HashMap<>();
    /**
     * Passed into every FolderSyncModel. A value of 0 is the unfiltered path in getTotalCount and
     * more(); any other value switches counting to getFilteredTotalCount and paging to
     * syncLocalRange.
     */
    int filterMode = 0;
    /**
     * Counts the checks made since the selection was last empty. checkMap bumps it for each check
     * while something is checked; exitEditMode and an emptied selection reset it to 0.
     */
    protected int prevMode = -1;
    /**
     * Cleared after the first onSyncDone, so the drag-guide tooltip block runs once per fragment
     * instance.
     */
    private boolean firstLaunch = true;
    protected NewMessageListActionProxy messageListActionProxy;
    /**
     * Start index of the latest more() request, equal to the list size at that moment.
     */
    protected int requestStartIndex;
    /**
     * Stays null unless getMoreListListener returns a listener during setAdapter; stopAnimations
     * checks it before stopping.
     */
    protected MoreListView.MoreListLoadManager moreManager = null;

    private Account account;
    @BindView(R.id.fragment_list_title)
    FrameLayout titleBar;
    @BindView(R.id.fragment_list_title_normal)
    RelativeLayout titleBarNormal;
    @BindView(R.id.fragment_list_title_checked)
    RelativeLayout titleBarChecked;
    @BindView(R.id.message_list_title)
    TextView titleTv;
    @BindView(R.id.message_list_checked_number)
    TextView titleBarCheckedNumber;
    @BindView(R.id.message_listview)
    MoreListView listView;
    @BindView(R.id.message_refresh_wrap)
    SwipeRefreshLayout listWrap;
    @BindView(R.id.message_list_error)
    View errorWrap;
    @BindView(R.id.message_list_error_icon)
    ImageView errorIcon;
    @BindView(R.id.message_list_error_text)
    TextView errorText;
    @BindView(R.id.checked_anchor_view)
    View anchor;
    @BindView(R.id.fragment_list_toolbar)
    CustomToolbar toolbar;
    @BindView(R.id.list_top)
    ImageView topButton;
    @BindView(R.id.message_list_guide)
    RelativeLayout guide;
    /**
     * Holds the data size from the previous refresh, compared with the next one to detect that
     * paging brought nothing new.
     */
    private int lastSentNotiSize; // 주고 받은 메일용.

    private Unbinder unbinder;

    /**
     * The folder is set straight on the field rather than through arguments. onSaveInstanceState
     * stores it so that onCreate can restore it after recreation.
     */
    public static NewBaseMessageListFragment newInstance(SFolder folder) {
        NewBaseMessageListFragment fragment = new NewBaseMessageListFragment();
        fragment.folder = folder;
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Only an activity that implements ListActionListener receives list events; any other host
        // leaves actionListener null.
        if (activity instanceof ListActionListener) {
            actionListener = (ListActionListener) activity;
        }
        // Pairs with removeCommonSyncListener in onDetach.
        UISyncManager.getInstance().addCommonSyncListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the folder comes back from the bundle under the same key that
        // onSaveInstanceState writes. Without it, folder stays null and the fragment sends the
        // user to the start screen.
        if (savedInstanceState != null) {
            if (savedInstanceState.getSerializable("NewBaseMessageListFragment") != null) {
                folder = (SFolder) savedInstanceState.getSerializable("NewBaseMessageListFragment");
            }
        }
        // Without a folder or its account the list cannot load. The fragment returns early to the
        // start screen, which leaves messageListActionProxy null; toolbarClick checks for that.
        if (folder == null) {
             ActivityUtils.goStart(getActivity());
            return;
        }

        account = AccountManager.getInstance().getAccount(folder.getAccountId());
        if (account == null) {
             ActivityUtils.goStart(getActivity());
            return;
        }

        // Toolbar and swipe actions on checked messages go through this proxy, which is bound to
        // the folder's account.
        messageListActionProxy = new NewMessageListActionProxy(folder.getAccountId(), this, getActivity());

        // On API 23 and up, an account whose settings ask for the system-notification warning gets
        // a snackbar whose action opens the notification channel settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (account != null && account.getSettings().isNeedSystemNotiDisableWarning()) {
                snackbar(getString(R.string.setting_alarm_system_noti_off_warning), getString(R.string.setting_alarm_system_noti_off_warning_action), 0, v -> openNotificationSetting(v));
            }
        }
    }

    private void openNotificationSetting(View v) {
        ActivityUtils.openNotificationChannelSetting(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views must be bound before updateTitle, which writes titleTv, and list must exist before
        // initList builds the adapter over it.
        ViewGroup rootView = (ViewGroup) MailLayoutInflater.inflate(getActivity(), R.layout.fragment_message_list_new, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        ButterKnife.setDebug(true);
        updateTitle();
        errorWrap.setClickable(true); //터치 되지않게 처리.
        list = new ArrayList<>(0);
        // onCreate may have returned before setting account, so it is looked up again here. If it
        // is still missing, the bare root view is returned without any list setup.
        if (account == null) {
            account = AccountManager.getInstance().getAccount(folder.getAccountId());
            if (account == null) {
                ActivityUtils.goStart(getActivity());
                return rootView;
            }
        }

        // Runs before initList, whose first syncAll is the first sync request for this folder.
        UISyncManager.getInstance().clearFolderDupCheck(account, folder);

        initList();

        setHasOptionsMenu(true);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Opening the list clears this account's mail notifications.
        if (this.folder != null && this.account != null) {
            MessageNotifier.cancel(getContext(), account); // 진입시 노티 삭제
        } else {
            // 널이면 재시작 시키고 종료
            ActivityUtils.goStart(getActivity());
        }

        if (account != null) {
            Account account = this.account;
            SFolder folder = this.folder;
            // A combined folder spans all accounts. Each account with isDaum() triggers a MAIL
            // push-delete command, and every account has its notification point moved.
            if (folder.isCombined()) {
                for (Account acc : AccountManager.getInstance().getAccounts()) {
                    if (acc.isDaum()) {
                        new PushMessageDeleteAllCommand(getContext()).setParams("MAIL", Long.MAX_VALUE).execute(this);
                    }

                    updateNotiPoint(acc);
                }
            } else {
                if (account.isDaum()) {
                    // The sent-notification folder clears CONFIRM pushes, and any other folder of
                    // an isDaum() account clears MAIL pushes, both up to Long.MAX_VALUE.
                    if (folder instanceof DaumSentNotiFolder) {
                        new PushMessageDeleteAllCommand(getContext()).setParams("CONFIRM", Long.MAX_VALUE).execute(this);
                    } else {
                        new PushMessageDeleteAllCommand(getContext()).setParams("MAIL", Long.MAX_VALUE).execute(this);
                    }
                }

                updateNotiPoint(account);
            }
        }

        // anchor may have been replaced through setAnchor, so the toolbar is re-anchored and
        // rebuilt on each resume.
        toolbar.setAnchor(anchor);
        toolbar.makeView();
    }

    //매일리스트 튤팁 이벤트, 클릭 시 gone.
    private void hideGuideTooltip(View v){
        // onSyncDone reads the tooltipProfile preference written here, so the guide does not fade
        // in again on later launches.
        AnimUtils.alphaAnim(guide, 1.0f, 0.0f);
        guide.setVisibility(View.GONE);

        PreferenceUtils.putSharedPreference(getContext(), "tooltipProfile", true);
    }

    @Override
    public void onPause() {
        // Pending swipe removals in the decorator are forced through before pausing rather than
        // left waiting behind their undo rows.
        if (adapterDecorator != null) {
            adapterDecorator.forceDeleteImmediately();
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        ImageLoader.clearAllRequest(); //중도해지된 이미지로딩중지.
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The key must match the one read in onCreate.
        outState.putSerializable("NewBaseMessageListFragment", folder);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // An open toolbar popup is closed when the configuration changes, so it does not stay open
        // across the change.
        if (toolbar != null && toolbar.isPopupShowing()) {
            toolbar.closePopup();
        }
    }

    /**
     * Pushes the current list through the adapter, re-expands the groups and refreshes the title;
     * checkMap and checkAll use it to redraw check marks.
     */
    public void refreshView() {
        adapter.updateData(list);
        expandAllGroup();
        updateTitle();
    }

    /**
     * 노티 포인트 업데이트.
     */
    private void updateNotiPoint(final Account account) {
        // Moves the account's notification point to the received date of its newest message
        // outside trash. With no such message, the point is left unchanged.
        SMessage lastestMsg = MessageDAO.getInstance().getLastestMessageByAccountExceptTrash(getContext(), account.getId());
        if (lastestMsg != null) {
            LogUtils.i(TAG, "[noti imap/pop] set old message point:" + LogUtils.getMaskedEmail(account.getEmail()) + " msg:" + LogUtils.getMaskedString(lastestMsg.getDisplaySubject()) + " date" + lastestMsg.getReceivedDate());
            account.getSettings().setCurrentNotiPoint(lastestMsg.getReceivedDate());
        }
    }

    public void refreshListDataAndView(final List<SMessage> data) {
        // For the sent-notification folder, a refresh that brings no more rows than the last one
        // sets endOfList. Example: last 40 and now 40 sets it; last 20 and now 40 does not.
        if (folder instanceof DaumSentNotiFolder) {
            int currentSize = data.size();
            if (lastSentNotiSize >= currentSize) {
                endOfList = true;
            }
            lastSentNotiSize = currentSize;
        }

        //더보기 비교용도.
        previousListSize = list.size();

        // list is refilled in place, so the decorator, which is handed list just below, redraws
        // the new rows.
        list.clear();
        if (data.size() > 0) {
            list.addAll(data);
            if(listWrap != null) {
                listWrap.setVisibility(View.VISIBLE);
            }
            if(errorWrap != null) {
                errorWrap.setVisibility(View.GONE);
            }
        }else{
            if(listWrap != null) {
                listWrap.setVisibility(View.GONE);
            }
        }
        // Rows are children of groups, so after the decorator is notified every group is expanded;
        // otherwise a collapsed group would hide its messages.
        adapterDecorator.notifyDataSetChanged(list);
        expandAllGroup();

        updateTitle();

        if (list.size() > 0) {
            listWrap.setVisibility(View.VISIBLE);
            errorWrap.setVisibility(View.GONE);

            if (MailApplication.getInstance().getAppState() == 101) {
                // 데이터가 있지만, 네트워크가 없는 경우, 그대로 진행한다.
            }

        } else {
            // Returns before the generic empty message, so the network text is not overwritten.
            if (MailApplication.getInstance().getAppState() == 101) {
                // 네트워크 연결 안됨 표시와 함께 Empty View를 표시한다. (Sync하지 않는다.)
                listWrap.setVisibility(View.GONE);
                errorWrap.setVisibility(View.VISIBLE);
                errorIcon.setImageResource(R.drawable.mail_empty);
                errorText.setText(R.string.error_network);
                return;
            }

            listWrap.setVisibility(View.GONE);
            errorWrap.setVisibility(View.VISIBLE);
            errorIcon.setImageResource(R.drawable.mail_empty);
            // Virtual folders get their own empty-list text.
            if (folder instanceof VirtualFolder) {
                errorText.setText(R.string.nodata_mail_virtual_folder);
            } else {
                errorText.setText(R.string.nodata_mail);
            }
        }
    }

    // ------------------- [  Data Download Record Retrieve ] -------------------------------------

    public void initList() {
        // Listeners are set on both the list view and the adapter, so child clicks and long clicks
        // reach the same handlers.
        listView.setActivity(this.getActivity());
        listView.setOnChildClickListener(childClickListener);
        listView.setOnItemLongClickListener(itemLongClickListener);

        // setAdapter must run first: the decorator below wraps adapter, and moreManager is created
        // there.
        setAdapter();

        // Archive and sent folders get supportSwipe false, which is passed negated to the
        // decorator. onSwipeDelete likewise never archives from these folders.
        boolean supportSwipe = (folder instanceof ArchiveFolder || folder instanceof SentFolder || folder instanceof DaumSentFolder) ? false : true;
        int layoutId = R.layout.fragment_message_list_undo_row;
        // The preview row layout is used only when folder.showBody() is true and previews are
        // enabled. Example: showBody true with previews off, or showBody false, gives the
        // no-preview row.
        if(folder.showBody() ? !EnvManager.getInstance().isDisplayPreview() : true){
            layoutId = R.layout.fragment_message_list_undo_row_no_preview;
        }

        //ExpandableListView 관련 데코레이터. 이것이없으면 그룹이 제대로 나오질 않음.
        adapterDecorator = new ExpandableContextualUndoAdapter(adapter, layoutId, R.id.undo_btn, EnvManager.getInstance().canUseArchive(), !supportSwipe);
        adapterDecorator.setListView(listView);

        listView.setAdapter(adapterDecorator);

        // A swipe that the decorator confirms arrives in onSwipeDelete with the swiped message.
        adapterDecorator.setDeleteItemCallback(message -> {
            onSwipeDelete(message);
        });

        adapterDecorator.setScrollListCallback(new ExpandableContextualUndoAdapter.ScrollListCallback() {
            @Override
            public void scrollStateChanged(AbsListView absListView, int i) {
                //LIST_STATE_IDLE(정지됨)
                if (i == 0) {
                    // Position 0 is the top more row, so with 20 children in group 0 a last
                    // visible position of 21 means the end was reached. loadMore then runs only if
                    // hasMoreInServer.
                    int lastItemPosition = listView.getLastVisiblePosition();
                    if ((lastItemPosition == (adapter.getChildrenCount(0)+1)) && hasMoreInServer()) { // 0번이 첫번째 더보기. 0 첫번째 스레드,
                        LogUtils.v(TAG, "------- [LIST] scrolled to last item, loadMore !!!! ");
                        moreManager.loadMore();
                    }
                }

                // The go-to-top button appears once the first visible position is 20 or more, and
                // hides below that.
                if (listView.getFirstVisiblePosition() < 20) {
                    topButton.setVisibility(View.GONE);
                } else {
                    topButton.setVisibility(View.VISIBLE);
                }
                // The scroll state is forwarded to the host activity after the paging and button
                // checks.
                actionListener.onScrollChanged(i);
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                actionListener.onScroll(absListView, i, i1, i2);
            }
        });

        // Folder type, SDK level, folder setting and swipe type can veto swipe regardless of
        // supportSwipe; setSwipeMode applies the same canUseSwipe check later.
        if (! canUseSwipe()) {
            adapterDecorator.setEnabled(false);
        }

        // 최초 로딩 UI ?
        listView.startInitLoading();
        // init true marks this as the first load. For an isIncomingCinnamon account whose folder
        // has no id, syncCurrentFolder fetches the folder list first.
        syncAll(0, INIT_LIST_FETCH_COUNT, true, false);

        // SWR 관련리스너.
        listWrap.setColorSchemeColors(0xFC3183E8);
        // Pull-to-refresh goes through onRefreshPulled, which runs a user-action sync from the
        // top.
        listWrap.setOnRefreshListener(() -> {
            onRefreshPulled();
        });

        // Starts in list mode 0 with nothing checked. This must follow the decorator setup, since
        // setSwipeMode does nothing while the decorator is null.
        exitEditMode();
    }

    private void onRefreshPulled() {
        LogUtils.i(TAG, "==== [SwipeRefreshLayout] refresh :");

        if(ListUtils.isListEditMode()) { // 편집중일때는 순서를 보장하기위해. 기존 db 전체를 긁어옴
            // Example: with 57 rows shown this gives syncAll(0, 57); with 12 rows it gives
            // syncAll(0, 20), never fewer than INIT_LIST_FETCH_COUNT.
            syncAll(0, Math.max(previousListSize, INIT_LIST_FETCH_COUNT), false, true);
        }else{
            syncAll(0, INIT_LIST_FETCH_COUNT, false, true);
        }

        sendClick("refresh pull");
    }

    public void resumeLoading() {
        // Shows the initial loading UI, then resyncs the current window.
        listView.startInitLoading();
        syncAll();
    }

    public void syncAll() {
        // Resyncs what is shown, capped to the last 120 rows. Example: 150 rows gives startIndex
        // 30 and count 120; 80 rows gives 0 and 80; an empty list gives count 0.
        int startIndex = 0;
        int count = list.size();
        if (count > INIT_LIST_FETCH_COUNT * 6) { // 120 초과면 마지막 120개만.
            int keepCount = INIT_LIST_FETCH_COUNT * 6;
            startIndex = count - keepCount + startIndex;
            count = keepCount;
        }
        syncAll(startIndex, count, false, false);
    }

    /**
     * Server sync with init false, reporting to the caller's own callback.
     */
    protected void syncAll(int initialFetchStartIndex, int initialFetchCount, UISyncManager.SyncCallback syncCallback) {
        // sync bottom / from top / force server sync.
        syncCurrentFolderServer(initialFetchStartIndex, initialFetchCount, true, syncCallback);
    }

    protected void syncAll(int from, int count, boolean init, boolean byUserAction) {
        // isRetry false lets a duplication or cancel error schedule one retry.
        syncAll(from, count, init, byUserAction,false);
    }

    protected void syncAll(final int from, final int count, final boolean init, final boolean byUserAction, boolean isRetry) {
        LogUtils.i(TAG, "==== [syncAll] startIndex :" + from + " , count : " + count + " init:" + init + " byUserAction:" + byUserAction);
        // serverSync is true on this path, and the callback redraws the list at the query,
        // progress and done stages.
        syncCurrentFolder(from, count, true, init, new UISyncManager.SyncCallback() {
            // The local query result arrives first. When it is empty and no loading dialog is up,
            // one is shown until progress brings rows or stopAnimations hides it.
            @Override
            public void onQueryDone(List<SMessage> messages, Object tag) {
                LogUtils.i(TAG, "==== [syncAll] onQueryDone:" + messages.size());
                refreshListDataAndView(messages);
                if((messages == null || messages.size() == 0) && !LoadingDialog.hasLoading()) {
                    // 로딩중이 아닌데, 데이터가 0 건일 경우 로딩 다이얼로그 표시
                    LoadingDialog.showLoading(getActivity());
                }
            }

            // Progress with rows hides the loading dialog; progress without rows shows one if none
            // is up. The list is redrawn either way.
            @Override
            public void onSyncProgress(final List<SMessage> messages, Object tag) {
                LogUtils.v(TAG, "==== [syncAll] onSyncProgress:" + messages.size());

                // 폴더 진입시 로딩중일때 다이얼로그를 표시 처리
                if(messages != null && messages.size() != 0) {
                    LoadingDialog.hideLoading();
                } else if (!LoadingDialog.hasLoading()){
                    // 로딩중이 아닌데, 데이터가 0 건일 경우 로딩 다이얼로그 표시
                    LoadingDialog.showLoading(getActivity());
                }

                refreshListDataAndView(messages);
            }

            // Stops the refresh spinner, the footer loading and the dialog before the final
            // redraw.
            @Override
            public void onSyncDone(final List<SMessage> messages, Object tag) {
                LogUtils.i(TAG, "==== [syncAll] onSyncDone:" + messages.size());
                stopAnimations();

                refreshListDataAndView(messages);

                // 드래그 가이드 툴팁 표시
                LogUtils.d(TAG, "[syncAll] firstLaunch : " + firstLaunch);
                // The tooltip fades in only above SDK 15 and only while tooltipProfile is unset.
                // The click listener is attached even when the tooltip is not shown, and
                // firstLaunch is cleared in either case, so later syncs skip this block.
                if(firstLaunch) {
                    if(DeviceUtils.getSDKVersion() > 15) {
                        boolean alreadyShown = PreferenceUtils.getBooleanSharedPreference(getContext(), "tooltipProfile", false);
                        LogUtils.d(TAG, "already shownTooltip : " + String.valueOf(alreadyShown));

                        if(!alreadyShown) {
                            AnimUtils.alphaAnim(guide, 0.0f, 1.0f);
                            guide.setVisibility(View.VISIBLE);
                        }

                        // 클릭 가능하도록 처리
                        guide.setOnClickListener(v -> hideGuideTooltip(v));
                    }
                    firstLaunch = false;
                }
            }

            @Override
            public void onSyncError(final SyncError error) {
                LogUtils.w(TAG, "[syncAll] onSyncError error:" + error);
                // Duplication and cancel retry once after a delay of 200, and only while list is
                // empty. The retried call passes isRetry true, so a second such error schedules
                // nothing more.
                switch (error.code) {
                    case SYNC_DUPLICATION:
                    case SYNC_CANCELED:
                        if (! isRetry) {
                            if(list == null || list.size() == 0) {
                                MailApplication.getInstance().getApplicationHandler().postDelayed(() -> retrySync(from, count, init, byUserAction), 200);
                            }
                        }
                        break;
                    case SYNC_ERROR_IGNORE:
                    case SYNC_AUTH_ZERO_INTERVAL:
                        // 표시하지 않음.
                        break;
                    // Timeout and network failures offer a retry action in the snackbar.
                    case SYNC_TIMEOUT:
                        snackbar(getString(R.string.sync_error_timeout), getString(R.string.list_sync_retry), 1, v -> retrySyncTimeout(from, count, init, byUserAction, v));
                        break;
                    case SYNC_ERROR_NETWORK_NOT_CONNECTED:
                        snackbarWarn(getString(R.string.error_network));
                        break;
                    case SYNC_NETWORK_ERROR:
                    case SYNC_NETWORK_ERROR_IMAP:
                        snackbar(getString(R.string.error_sync_network_fail), getString(R.string.list_sync_retry), 1, v -> retrySyncNetwork(from, count, init, byUserAction, v));
                        break;
                    case SYNC_AUTH_ERROR:
                        snackbarWarn(getString(R.string.error_auth_account_simple_message));
                        break;
                    case SYNC_NOT_SUPPORT_COMMAND:
                        snackbarWarn(getString(R.string.sync_error_not_supported_method)+ error.getErrorMessage());
                        break;
                    case SYNC_FOLDER_INVALID:
                        snackbarWarn(getString(R.string.sync_error_invalid_folder));
                        // An invalid folder sends NewMailActivity to the account's default folder.
                        if (getActivity() != null && getActivity() instanceof NewMailActivity) {
                            ((NewMailActivity)getActivity()).goFolder(account.getSettings().getDefaultFolder());
                        }
                        break;
                    default:
                        // Debug builds include the exception in the message. Release builds stay
                        // silent for MissingBackpressureException, whether it is the exception
                        // itself or its cause.
                        if (BuildSettings.getInstance().isDebug()) {
                            snackbar(getString(R.string.error_temp) + " e:" + error.exception, getString(R.string.list_sync_retry), 1, v -> retrySyncDebug(from, count, init, byUserAction, v));
                        } else {
                            if (error != null && error.exception != null) {
                                if (error.exception instanceof MissingBackpressureException || error.exception.getCause() instanceof MissingBackpressureException) {
                                    break;
                                }
                            }
                            snackbar(getString(R.string.error_temp), getString(R.string.list_sync_retry), 0, v -> retrySyncGeneric(from, count, init, byUserAction, v));
                        }
                        break;
                }

                // With no rows, the list is redrawn from itself, so the empty or network view
                // replaces the list area.
                if(list == null || list.size() == 0) {
                    refreshListDataAndView(list);
                }

                // 무시, 취소, 중복의 경우에는 로딩/데이터를 유지해야 하므로 stopAnimations() 를 호출하지 않음
                if (error.code != SyncError.Code.SYNC_ERROR_IGNORE && error.code != SyncError.Code.SYNC_CANCELED && error.code != SyncError.Code.SYNC_DUPLICATION) {
                    stopAnimations();
                }
            }

            // Every retry helper resyncs the same range with isRetry true; the snackbar ones also
            // dismiss the Snackbar stored in the clicked view's tag.
            private void retrySync(int from, int count, boolean init, boolean byUserAction) {
                syncAll(from, count, init, byUserAction, true);
            }

            private void retrySyncNetwork(int from, int count, boolean init, boolean byUserAction, View v) {
                syncAll(from, count, init, byUserAction, true);
                if (v.getTag() != null) {
                    ((Snackbar) v.getTag()).dismiss();
                }
            }

            private void retrySyncTimeout(int from, int count, boolean init, boolean byUserAction, View v) {
                syncAll(from, count, init, byUserAction, true);
                if (v.getTag() != null) {
                    ((Snackbar) v.getTag()).dismiss();
                }
            }

            private void retrySyncDebug(int from, int count, boolean init, boolean byUserAction, View v) {
                syncAll(from, count, init, byUserAction, true);
                if (v.getTag() != null) {
                    ((Snackbar) v.getTag()).dismiss();
                }
            }

            private void retrySyncGeneric(int from, int count, boolean init, boolean byUserAction, View v) {
                syncAll(from, count, init, byUserAction, true);
                if (v.getTag() != null) {
                    ((Snackbar) v.getTag()).dismiss();
                }
            }
        });
    }

    /**
     * Requeries the local range that covers every shown row, without a server sync.
     */
    public void syncLocalDB() {
        syncLocalRange(0, list.size());  // boundary
    }

    // Rx backpressure 방지를 위해 추가 추후 backpressure 개선 필요함.
    public void syncLocalDB(int skipCount) {

        // If fewer than 15 rows would remain after skipping, a full server syncAll of 20 runs
        // instead. Example: 30 rows with skip 10 gives syncLocalRange(0, 20); 18 rows with skip 5
        // leaves 13 and triggers syncAll.
        if (list.size()-skipCount < INIT_LIST_FETCH_COUNT - 5) {
            syncAll(0, INIT_LIST_FETCH_COUNT, false, false);
        } else {
            syncLocalRange(0, list.size() > skipCount ? list.size() - skipCount : list.size());  // boundary
        }
    }

    private void syncLocalRange(final int startIndex, final int count) {
        LogUtils.i(TAG, "=== [syncLocalDB] startIndex:" + startIndex +" , count : " + count);
        // serverSync is false, so only onQueryDone does work: it stops the animations and redraws.
        // The progress and done callbacks are empty.
        syncCurrentFolderServer(startIndex, count, false, new UISyncManager.SyncCallback() {
            @Override
            public void onQueryDone(List<SMessage> messages, Object tag) {
                LogUtils.i(TAG, "=== [syncLocalDB] onQueryDone:" + messages.size());
                stopAnimations();
                refreshListDataAndView(messages);
            }

            @Override
            public void onSyncProgress(List<SMessage> messages, Object tag) {
            }

            @Override
            public void onSyncDone(List<SMessage> messages, Object tag) {
            }

            @Override
            public void onSyncError(SyncError error) {
                LogUtils.w(TAG, "=== [syncLocalDB] onSyncError:" + error);
                // Switches on the enum ordinal. Some cases return early and skip stopAnimations,
                // one of them warning only in debug builds; the remaining cases warn and then stop
                // the animations.
                switch (error.code.ordinal()) {
                    case 2:
                        if (BuildSettings.getInstance().isDebug()){
                            snackbarWarn("[Debug] sync canceled, 중복 제가 가능한 시나리오인지 확인 필요,");
                        }
                        return;
                    case 1:
                    case 12:
                        return;
                    case 3:
                        snackbarWarn(getString(R.string.sync_error_timeout));
                        break;
                    case 8:
                        snackbarWarn(getString(R.string.error_auth_account_simple_message));
                        break;
                    default:
                        // Backpressure errors, direct or as the cause, warn only in debug builds;
                        // other unlisted codes show the timeout text.
                        if (error.exception != null && (error.exception instanceof MissingBackpressureException || error.exception.getCause() instanceof MissingBackpressureException)) {
                            if (BuildSettings.getInstance().isDebug()){
                                snackbarWarn("[debug] backpressure:" + getString(R.string.sync_error_timeout));
                            }
                        } else {
                            snackbarWarn(getString(R.string.sync_error_timeout));
                        }
                        break;
                }
                stopAnimations();
            }
        });
    }

    /**
     * Fixes init to false for the local-range and callback paths.
     */
    private void syncCurrentFolderServer(int startIndex, int count, boolean serverSync, UISyncManager.SyncCallback syncCallback) {
        syncCurrentFolder(startIndex, count, serverSync, false, syncCallback);
    }

    private void syncCurrentFolder(final int startIndex, final int count, boolean serverSync, final boolean init, final UISyncManager.SyncCallback syncCallback) {
        LogUtils.i(TAG, "=== [syncCurrentFolder] syncCurrentFolder startIndex :" + startIndex + " , count : " + count + " serverSync:" + serverSync + " init:" + init);
        // On an initial load, an isIncomingCinnamon account whose folder has no id yet has its
        // folder list synced first; onFolderListSynced then continues with the refreshed folder.
        if (account.isIncomingCinnamon() && TextUtils.isEmpty(folder.getFolderId()) && init) {
            MailSyncHandler.getInstance().requestFolderListSync(account.getId(), message -> {
                onFolderListSynced(startIndex, count, serverSync, init, syncCallback, message);
            });
        } else {
            // filterMode and the init flag travel in the model, and FragmentSyncCallback pairs
            // this fragment with the callback.
            FolderSyncModel syncModel = new FolderSyncModel(folder, startIndex, count, serverSync);
            syncModel.addFilter(filterMode);
            syncModel.addInitSyncFlag(init);
            UISyncManager.getInstance().syncFolder(syncModel, account, new UISyncManager.FragmentSyncCallback(this, syncCallback));
        }
    }

    private void onFolderListSynced(int startIndex, int count, boolean serverSync, boolean init, UISyncManager.SyncCallback syncCallback, Message msg) {
        switch(msg.what) {
            case 2: // Sync 완료
                // 동기화가 완료된 후 현재 폴더 정보를 다시 업데이트 시켜줌
                SFolder newFolder = FolderDAO.getInstance().getFolder(getContext(), account.getId(), folder.getClass());
                // If no folder of that class is found for the account, the old folder stays and
                // the sync still runs with it. Any other message code drops the request without
                // calling syncCallback.
                if (newFolder != null) {
                    this.folder = newFolder;
                }
                FolderSyncModel syncModel = new FolderSyncModel(folder, startIndex, count, serverSync);
                syncModel.addFilter(filterMode);
                syncModel.addInitSyncFlag(init);
                UISyncManager.getInstance().syncFolder(syncModel, account, new UISyncManager.FragmentSyncCallback(this, syncCallback));
                break;
            default:
                break;
        }
    }

    public void stopAnimations() {
        // Returns while detached; otherwise it stops the pull refresh, the footer loading and the
        // loading dialog together.
        if (getActivity() == null) return;

        listWrap.setRefreshing(false);

        if (moreManager != null) {
            moreManager.stop();
        }
        LoadingDialog.hideLoading();
    }

    // ------------------- [ Action Listener ] ----------------------------------------------------

    protected void setAdapter() {
        // Built over list, so refreshListDataAndView updates reach it. Checkbox clicks go to
        // onCheckClick and star changes go to onStarClick.
        adapter = new GroupMessageListAdapter(getActivity(), folder, list);
        adapter.setOnClickListener((view) -> onCheckClick(view));
        adapter.setOnStarChangeListener((star) -> onStarClick(star));

        MoreListView.MoreListListener listener = getMoreListListener();
        if (listener != null) {
            // setMoreListListener returns the load manager that is later used for loadMore and
            // stop.
            moreManager = listView.setMoreListListener(listener);
        }

        // checkedMap is handed over so rows can draw their check state; setCheckMap repeats this
        // step.
        adapter.setWeakCheckedMap(checkedMap);
        adapter.setOnChildClickListener(childClickListener);
        adapter.setOnItemLongClickListener(itemLongClickListener);
    }

    ExpandableListView.OnChildClickListener childClickListener = new ExpandableListView.OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long l) {
            SMessage message = (SMessage) adapterDecorator.getChild(groupPosition, childPosition);

            // In edit mode a tap toggles the row's check. Outside edit mode a tap opens the
            // message: drafts reopen for editing, and sent-notification rows without a mail id
            // show an error instead.
            if (ListUtils.isListEditMode()) {
                if(ListUtils.longClick() && checkedMap.size() <= 1) { // long click 된 아이템 체크 풀림처리.
                    ListUtils.setLongClick(false);
                    return true;
                }else{
                    view.setTag(message.getId());
                    sendClick("listitemEditmode");
                    checkMap(view);

                    // If the decorator reports that it did not refresh, the plain adapter is
                    // notified directly.
                    if (!adapterDecorator.notifyDataSetChanged(null)) {
                        adapter.notifyDataSetChanged();
                    }
                }
            } else {
                if (folder instanceof DraftsFolder) {
                    ActivityUtils.reWrite(getActivity(), message);
                } else if (folder instanceof DaumSentNotiFolder && StringUtils.isEmpty(message.getMailId())) {
                    snackbar(getString(R.string.list_sent_noti_error_no_message), null, 1, null).show();
                } else {
                    goMessage(null, message);
                }
            }
            // Returning false lets the list view carry on with its own child-click handling.
            return false;
        }
    };

    AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
            // Position 0 is the more row, so position p maps to child p-1 of group 0. A long press
            // there checks the row and returns true to consume the event.
            if (position > 0) { // 0번은 더보기
                SMessage message = (SMessage) adapterDecorator.getChild(0, position - 1);
                view.setTag(message.getId());
                checkMap(view);

                if (!adapterDecorator.notifyDataSetChanged(null)) {
                    adapter.notifyDataSetChanged();
                }

                sendClick("long");
                return true;
            }

            return false;
        }
    };

    /**
     * Checkbox taps toggle through checkMap, the same as edit-mode taps.
     */
    private void onCheckClick(View view) {
        checkMap(view);
        sendClick("check");
    }

    /**
     * Only stars tagged with an SMessage are handled. The flag is changed on the message before
     * the command runs. On failure the star rolls back and the flag is copied back from it; on
     * success actionListener is told through successStarCommand.
     */
    private void onStarClick(Star star) {
        if (star.getTag() instanceof SMessage) {
            SMessage message = (SMessage) star.getTag();
            message.setFlag(star.getStar());

            TrackedLogManager.sendFirstEvent(getActivity(), TrackedLogManager.FirstEventCategory.EDIT);

            StarCommand command = new StarCommand(getContext())
                    .setParams(folder, message, folder.isThreadView());
            command.setCallback(new CommandCallback() {
                @Override
                public void success(Object param) {
                    successStarCommand(message);
                }

                @Override
                public boolean failure(Exception e) {
                    star.rollback();
                    message.setFlag(star.getStar());
                    return false;
                }
            }).execute(this);

            sendClick("star " + star.getStar());
        }
    }

    private void onSwipeDelete(SMessage message) {
        // The row is removed locally first. It is then archived where archive is enabled and the
        // folder is not an archive or sent folder, and trashed otherwise.
        if (adapter instanceof GroupMessageListAdapter) {
            adapter.removeChild(message);
        }
        if (!adapterDecorator.notifyDataSetChanged(null)) {
            adapter.notifyDataSetChanged();
        }

        ArrayList<SMessage> messages = new ArrayList<>();
        messages.add(message);

        if (EnvManager.getInstance().canUseArchive() && !(folder instanceof ArchiveFolder) && !(folder instanceof SentFolder) && !(folder instanceof DaumSentFolder)) {
            messageListActionProxy.actionArchive(messages, false, false);
            sendClick("swipe archive");
        } else {
            messageListActionProxy.actionTrash(messages, false, false);
            sendClick("swipe delete");
        }
    }

    protected boolean canUseSwipe() {
        // Drafts, spam, scrap, reserve and attachment folders have no swipe. Other folders need
        // folder.checkSwipeAction(), SDK 11 or higher, and a swipe type other than 2.
        if (folder instanceof DraftsFolder || folder instanceof SpamFolder || folder instanceof DaumScrapFolder || folder instanceof DaumReserveFolder || folder instanceof DaumAttachFolder) {
            return false;
        }

        return folder.checkSwipeAction() && Build.VERSION.SDK_INT >= 11 && EnvManager.getInstance().getSwipeType() != 2;
    }

    protected void successStarCommand(SMessage message) {
        if (actionListener != null) {
            actionListener.onChangeListMessage(message);
        }
    }

    protected void updateTitle() {
        // With unread counts on, a positive count goes into the title template through
        // SStringUtils.getMaxCount, and a count of zero shows just the display name. A combined
        // account takes the count from its virtual or combined folder of the same class.
        if (folder.showUnreadCount()) {
            int count = folder.getUnreadCount();
            if(account != null && account.isCombined()) {
                SFolder virtualFolder = SFolderUtils.getVirtualOrCombinedFolder(getContext(), account, folder.getClass());
                count = virtualFolder.getUnreadCount();
            }
            if (count > 0) {
                titleTv.setText(SStringUtils.getTemplateMessage(getContext(), R.string.message_list_title, folder.getDisplayName(), SStringUtils.getMaxCount(count)));
            } else {
                titleTv.setText(folder.getDisplayName());
            }
        } else {
            titleTv.setText(folder.getDisplayName());
        }
    }

    @OnClick({R.id.message_list_back_icon, R.id.message_list_checked_number,  R.id.edit_btn, R.id.message_list_refresh, R.id.list_top})
    public void clickHandler(View view) {
        // The edit and back cases do their own work and then fall through to toolbarClick; the top
        // and refresh cases return before it. Toolbar failures are logged as crash reports instead
        // of being thrown.
        switch (view.getId()) {
            case R.id.edit_btn :
                //편집 클릭.
                sendClick("toolbar edit");
                goEditMode();
                break;
            case R.id.list_top :
                // Ignored unless the button is showing. It then jumps to the first row and hides
                // the button until scrolling shows it again.
                if (topButton.getVisibility() == View.VISIBLE) {
                    sendClick("gotop");

                    if (listView != null) {
                        listView.setSelection(0);
                    }
                    topButton.setVisibility(View.GONE);
                }
                return;
            case R.id.message_list_back_icon:
            case R.id.message_list_checked_number:
                // 뒤로가기, 체크 number back클릭 공통처리.
                sendClick("toolbar back");
                // Leaves edit mode with everything unchecked, then marks the last uncheck.
                exitEditMode();
                ListUtils.setLastUncheck(true);
                break;
            case R.id.message_list_refresh :
                syncAll();
                return;
        }

        try {
            toolbarClick(view);
        } catch( Exception e) {
            LogUtils.makeCrashReport("toolbar crash",  e);
        }

    }

    // ------------------- [ Toolbar Listener ] ---------------------------------------------------

    public void toolbarClick(View view) {
        // A menu item stored in the view's tag supplies the action id; otherwise the view id is
        // used.
        Object o = view.getTag(R.id.key_menu_item);
        MenuItem item = null;
        if (o != null) {
            item = (MenuItem) o;
        }

        ArrayList<SMessage> messages = getCheckedMessages();

        // Check-all on an empty list only warns.
        if (ListUtils.isEmpty(list)) {
            switch (view.getId()) {
                case R.id.toolbar_check_all:
                    snackbarWarn(R.string.nodata_mail);
                    return;
            }
        }

        // With nothing checked, only check-all, edit, back and counter clicks pass; any other
        // action warns and stops.
        if (ListUtils.isEmpty(messages)) {
            switch (view.getId()) {
                case R.id.toolbar_check_all:
                case R.id.edit_btn:
                case R.id.message_list_back_icon:
                case R.id.message_list_checked_number:
                    break;
                default:
                    snackbarWarn(R.string.toolbar_no_check);
                    return;
            }
        }

        if (messageListActionProxy != null) {
            if (item != null) {
                messageListActionProxy.action(item.getItemId(), messages);
            } else {
                messageListActionProxy.action(view.getId(), messages);
            }

            // Check-all and edit keep edit mode and redraw it. Delete, move, transmit, spam and
            // trash actions also keep it, and every other action leaves edit mode.
            if (view.getId() == R.id.toolbar_check_all || view.getId() == R.id.edit_btn) {
                setModeUI();
            } else {
                boolean exitMode = true;
                switch (view.getId()) {
                    case R.id.toolbar_delete:
                    case R.id.toolbar_delete_sent:
                    case R.id.toolbar_move:
                    case R.id.toolbar_transmit:
                    case R.id.toolbar_transmit_black:
                    case R.id.toolbar_cancel_spam:
                    case R.id.toolbar_spam:
                    case R.id.toolbar_spam_black:
                    case R.id.toolbar_trash:
                    case R.id.toolbar_trash_black:
                        exitMode = false;
                        break;
                }
                if (exitMode) {
                    exitEditMode();
                }
            }
        }
    }

    // ------------------- [ Common Data Controller ] ---------------------------------------------------

    protected int getFilteredTotalCount() {
        // Counts the messages in this folder that match filterMode.
        return MessageDAO.getInstance().getFilteredCountById(getContext(), AccountManager.getInstance().getAccount(), folder.getId(), filterMode);
    }

    protected int getTotalCount() {
        // Filtered mode counts locally; without an account the total is 0.
        if (filterMode != 0) {
            return getFilteredTotalCount();
        }

        if (account == null) {
            return 0;
        }

        // 지메일 POP3 계정만 적용 한다.
        if (account.isGmail() && account.isIncomingPop3()) {
            // When isGmail() and isIncomingPop3() are both true, the local DB count wins if it
            // exceeds the folder's total. Example: 130 stored against a total of 100 returns 130.
            int allCount = MessageDAO.getInstance().getMessagesCount(this.getContext(), account.getId(), folder.getId());
            if (allCount > folder.getTotalCount()) {
                return allCount;
            }
        }

        // All other cases ask UISyncManager for the folder's total.
        return UISyncManager.getInstance().getVirtualFolderTotalCount(getContext(), account, folder);
    }

    /**
     * 리스트에서 남아있는 리스트가 있는지 검사
     *
     * @return 더 가져와야할 데이터가 서버에 남아있으면,  true
     */
    protected boolean hasMoreInServer() {
        // Thread view compares the thread count against the total, otherwise the row count does; a
        // total of 0 means nothing more. Example: a total of 57 with 40 rows gives true.
        int totalCount = getTotalCount();

        if (EnvManager.getInstance().isThreadView()) {
            return (totalCount != 0 && ThreadMessageDAO.getThreadCount(list) < totalCount);
        } else {
            return (totalCount != 0 && list.size() < totalCount);
        }
    }

    // ------------------- [ Select List Item : 선택된 아이템에 대한 작업, 기능 추가 ] ---------------------------------------------------

    protected MoreListView.MoreListListener getMoreListListener() {
        // Connects MoreListView paging to this fragment's counts and sync.
        return new MoreListView.MoreListListener() {
            @Override
            public boolean hasMoreList(int listSize) {
                return hasMoreInServer();
            }

            @Override
            public String getMoreDefaultMessage() {
                // Local List Size >= Total Mail Count , Message is changed
                if (list.size() >= getTotalCount()) {
                    // Once the list size reaches the total, the footer shows the no-more text;
                    // otherwise it gets an empty string.
                    return getString(R.string.message_list_no_more);
                }

                return "";
            }

            @Override
            public boolean isMaxEnd() {
                // The row ceiling is 1000, or 1500 for an isDaum() account. The end counts as
                // reached only at that size with nothing left on the server.
                int maxCount = MAX_LIST_FETCH_COUNT;

                if (account != null && account.isDaum()) {
                    maxCount = MAX_LIST_FETCH_COUNT_DAUM;
                }

                return (list != null && list.size() >= maxCount && !hasMoreList(list.size()));
            }

            @Override
            public boolean isLoading() {
                // Returns false in every case, so MoreListView gets no loading state from here.
                return false;
            }

            @Override
            public void more() {
                // The next page starts at the current row count and is 20 rows long. Unfiltered
                // lists scroll to the footer and sync from the server; filtered lists read
                // locally.
                if (list != null) {
                    requestStartIndex = list.size();
                } else {
                    requestStartIndex = 0;
                }

                LogUtils.i(TAG, "============= [more] more from " + requestStartIndex);
                if (filterMode == 0) {
                    listView.scrollToBottom();
                    syncAll(requestStartIndex, INIT_LIST_FETCH_COUNT, false, true);
                } else {
                    syncLocalRange(requestStartIndex, INIT_LIST_FETCH_COUNT);
                }

                MailApplication.getInstance().runWithNoDuplicationRun(() -> {
                    sendClick("more");  // Throttling
                });
            }
        };
    }

    /**
     * 변동이 있을 때 Toolbar를 토글하기 위하여, Activity 및 Fragment에서 이 함수를 Override
     */
    protected void toggleToolbar(List<SMessage> message) {
        // A null selection or a missing toolbar does nothing. Items are built from the folder's
        // toolbar ids only while the toolbar is still empty.
        if (message == null || toolbar == null) {
            return;
        }

        if (toolbar.getItemSize() == 0) {
            ArrayList<ToolbarItem> items = ToolbarItemFactory.create(getContext(), getToolbarIds());
            toolbar.updateItems(items);
        }

        // The unread button shows when any selected message is read, the read button when any is
        // unread, and rewrite only for fewer than two selected. Example: 3 selected with 2 read
        // shows both buttons and hides rewrite.
        int readCount = ThreadUtils.countRead(message);
        if (readCount > 0) {
            toolbar.setVisibility(R.id.toolbar_unread, View.VISIBLE);
        } else {
            toolbar.setVisibility(R.id.toolbar_unread, View.GONE);
        }

        if (readCount < message.size()) {
            toolbar.setVisibility(R.id.toolbar_read, View.VISIBLE);
        } else {
            toolbar.setVisibility(R.id.toolbar_read, View.GONE);
        }

        if (message.size() >= 2) {
            toolbar.setVisibility(R.id.toolbar_rewrite, View.GONE);
        } else {
            toolbar.setVisibility(R.id.toolbar_rewrite, View.VISIBLE);
        }

        // 다음 계정만 주고받은 메일 기능 보이기
        if (account.isDaum()) {
            toolbar.setVisibility(R.id.toolbar_transmit, View.VISIBLE);
        } else {
            // 비 다음 계정은, 모두 주고받은 매일 기능 숨김
            toolbar.setVisibility(R.id.toolbar_transmit, View.GONE);
        }

    }

    // 폴더의 특성별 Toolbar에 띄어주기 위한 폴더별 분류 Function
    protected int[] getToolbarIds() {
        // Toolbar ids depend on the folder type.
        return SFolderUtils.getListToolbarIdsByFolder(folder);
    }

    protected ArrayList<SMessage> getCheckedMessages() {
        // Walks list rather than checkedMap, so the result keeps list order and drops ids no
        // longer listed. A null list yields an empty result.
        ArrayList<SMessage> messages = new ArrayList<>();
        if (list != null) {
            for (SMessage msg : list) {
                if (checkedMap.containsKey(msg.getId()) && checkedMap.get(msg.getId())) {
                    messages.add(msg);
                }
            }
        }
        return messages;
    }

    protected void checkMap(View v) {
        // Only a view tagged with a Long message id changes the map. A true entry flips to false;
        // a false or absent entry becomes true unless 500 are already checked, in which case a
        // toast shows instead.
        if (v.getTag() instanceof Long) {
            long id = (long) v.getTag();
            if (checkedMap.containsKey(id)) {
                if (checkedMap.get(id)) {
                    checkedMap.put(id, !checkedMap.get(id));
                } else {
                    if (getCheckedMessages().size() >= LIST_MAX_SELECT_SIZE) {
                        MailToast.makeText(getContext(), R.string.toast_exceed_max_list_size, 0).show();
                    } else {
                        checkedMap.put(id, true);
                    }
                }
            } else {
                if (getCheckedMessages().size() >= LIST_MAX_SELECT_SIZE) {
                    MailToast.makeText(getContext(), R.string.toast_exceed_max_list_size, 0).show();
                } else {
                    checkedMap.put(id, true);
                }
            }
        }

        // Any selection sets list mode 1 and disables swipe. An empty selection sets mode 0,
        // re-enables swipe, records whether any check came before it, and resets prevMode.
        if (getCheckedMessages().size() > 0) {
            ListUtils.setListMode(1);
            prevMode++;
            setSwipeMode(false);
        } else {
            ListUtils.setListMode(0);
            if (prevMode > 0) {
                ListUtils.setLastUncheck(true);
            } else {
                ListUtils.setLastUncheck(false);
            }
            prevMode = 0;
            setSwipeMode(true);
        }

        setModeUI();

        // The first check after an empty selection brings prevMode to 1 and is reported as
        // editByCheckbox. Later checks, or reaching 500, mark it as not first.
        if (prevMode > 1 || getCheckedMessages().size() >= LIST_MAX_SELECT_SIZE) {
            ListUtils.setFirstCheckedItem(false);
        } else {
            ListUtils.setFirstCheckedItem(true);
            sendClick("editByCheckbox");
        }
        // The redraw is requested through runWithNoDuplicationRun with an argument of 100 rather
        // than run directly.
        MailApplication.getInstance().runWithNoDuplicationRun(() -> {
            refreshView();
        }, 100);
    }

    /**
     * Hands checkedMap to the adapter again.
     */
    protected void setCheckMap() {
        adapter.setWeakCheckedMap(checkedMap);
    }

    protected void setModeUI() {
        // The host is told first; then the title bar and toolbar follow the selection.
        if(actionListener != null) {
            actionListener.onToolbarChanged();
        }

        int count = getCheckedMessages().size();

        // With no selection outside mode 2, this hides the checked title bar and empties
        // checkedMap, including its false entries. Mode 2, set by goEditMode, keeps the bar with
        // an empty counter.
        if (count == 0 && ListUtils.getListMode() != 2) {
            hideEditWithAnimation();
            checkedMap.clear();
            return;
        } else {
            if (titleBarCheckedNumber != null) {
                // At two or more checks the counter is made visible.
                if (count >= 2) {
                    // 2개 이상 선택한 경우 설정 [ + ]
                    titleBarCheckedNumber.setVisibility(View.VISIBLE);
                }
            }
            if (titleBarChecked != null && titleBarChecked.getVisibility() != View.VISIBLE) {
                showEditWithAnimation();
            }
        }

        if (count > 0) {
            if (titleBarCheckedNumber != null) {
                titleBarCheckedNumber.setText(Integer.toString(count));
            }
        } else {
            if (titleBarCheckedNumber != null) {
                titleBarCheckedNumber.setText("");
            }
        }
        // Toolbar buttons follow the current checked set.
        toggleToolbar(getCheckedMessages());
    }

    public void showEditWithAnimation() {
        if (titleBarChecked != null) {
            // A view that already carries an animation switches visibility at once instead of
            // starting another fade. The end listener re-checks the selection, so a fade that
            // finishes after a change does not show a stale bar.
            if (titleBarChecked.getAnimation() != null) {
                titleBarChecked.setVisibility(View.VISIBLE);
                return;
            }

            Animation.AnimationListener animationListener = new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (getCheckedMessages().size() > 0) {
                        titleBarChecked.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            };

            AnimUtils.alphaAnim(titleBarChecked, 0.0f, 1.0f, 0, 300, animationListener);
        }
    }

    public void hideEditWithAnimation() {
        if (titleBarChecked != null) {
            // Mirrors the show path: it hides at once while an animation is attached; otherwise it
            // fades out and hides at the end only if nothing is checked by then.
            if (titleBarChecked.getAnimation() != null) {
                titleBarChecked.setVisibility(View.GONE);
                return;
            }

            Animation.AnimationListener animationListener = new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (getCheckedMessages().size() == 0) {
                        titleBarChecked.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            };

            AnimUtils.alphaAnim(titleBarChecked, 1.0f, 0.0f, 0, 300, animationListener);
        }
    }

    public void goEditMode() {
        // Mode 2 is set before unchecking, so setModeUI keeps the checked bar visible with no
        // selection; swipe is disabled while editing.
        ListUtils.setListMode(2);
        checkAll(false);
        setModeUI();
        setSwipeMode(false);
    }

    public void exitEditMode() {
        // Mode 0 with everything unchecked makes setModeUI hide the bar and clear checkedMap.
        // Swipe returns if canUseSwipe allows it.
        ListUtils.setListMode(0);
        prevMode = 0;
        checkAll(false);
        setModeUI();
        setSwipeMode(true);
    }

    public void checkAllButton() {
        // When every row is checked, which includes an empty list with nothing checked, this
        // unchecks all and leaves edit mode. Otherwise it checks all, but only while the checked
        // title bar is visible.
        if (list.size() == getCheckedMessages().size()) {
            sendClick("toolbar uncheckall");
            checkAll(false);
            exitEditMode();
        } else {
            if (titleBarChecked == null || titleBarChecked.getVisibility() != View.VISIBLE) {
                return;
            }
            sendClick("toolbar checkall");
            checkAll(true);
        }
    }

    /**
     * Writes root for each id in list order. When checking, it stops at 500 with a toast, so only
     * the first 500 rows end up checked. The redraw runs when unchecking too.
     */
    public void checkAll(boolean root) {
        if (list != null) {
            for (SMessage message : list) {
                checkedMap.put(message.getId(), root);
                if(root && getCheckedMessages().size() >= LIST_MAX_SELECT_SIZE) {
                    MailToast.makeText(getContext(), R.string.toast_exceed_max_list_size, 0).show();
                    break;
                }
            }
            refreshView();
        }
    }

// ------------------- [ UI Interface ] -----------------------------------------------------------

    public void setSwipeMode(boolean allowSwipe) {
        if (adapterDecorator == null) {
            return;
        }

        // Swipe is enabled only when it is requested and canUseSwipe agrees.
        if (allowSwipe && canUseSwipe()) {
            adapterDecorator.setEnabled(true);
        } else {
            adapterDecorator.setEnabled(false);
        }
    }

    /**
     * Opening a message needs a host listener, and the whole list is passed along with the
     * message.
     */
    protected void goMessage(TransitionInfo transitionInfo, SMessage message) {
        if (actionListener != null) {
            sendClick("listitem");
            actionListener.onSelectListMessage(transitionInfo, folder, message, list);
        }
    }

    /**
     * Host callbacks for opening a message, star and list changes, the menu, scrolling and toolbar
     * updates.
     */
    public interface ListActionListener {
        void onSelectListMessage(TransitionInfo transitionInfo, SFolder folder, SMessage select, List<SMessage> threadMessageList);
        void onChangeListMessage(SMessage message);
        void onChangeMessageList(SFolder folder, List<SMessage> messages);
        void showMenu();
        void onScrollChanged(int type);
        void onScroll(AbsListView list, int scrollPos, int disable1, int disable2);
        void onToolbarChanged();
    }

    public SFolder getFolder() {
        return folder;
    }

    protected void expandAllGroup() {
        // Does nothing before the views or the adapter exist; groups are expanded so their message
        // rows are visible.
        if (listView == null || adapter == null) return;

        int groupCount = adapter.getGroupCount();
        for (int i = 0; i < groupCount; i++) {
            if (!listView.isGroupExpanded(i)) {
                listView.expandGroup(i);
            }
        }
    }

    @Override
    public void onDetach() {
        // Cleared together with the sync-listener removal, so the detached host gets no more
        // callbacks from here.
        actionListener = null;
        UISyncManager.getInstance().removeCommonSyncListener(this);
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releases the ButterKnife bindings made in onCreateView.
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    @Override
    public void onMessageUpdated() {
        if (folder instanceof DaumSentNotiFolder) return; // 주고받은 편지함은 여기서 다시 긁으면 더보기 위치에서 굳어 버리므로 처리 x

        LogUtils.v(TAG, "onMessageUpdated folder:" + folder.getDisplayName() + "/" + folder.getTotalCount() + " listsize:" + list.size());
        // Lists under 15 rows reload 20 from the server; larger lists requery the same local
        // range, which keeps the paged rows. Example: 10 rows gives syncAll(0, 20); 60 rows gives
        // syncLocalRange(0, 60).
        if (list.size() < INIT_LIST_FETCH_COUNT - 5) {
            syncAll(0, INIT_LIST_FETCH_COUNT, false, false);
        } else {
            syncLocalRange(0, list.size());
        }

        // UI에서 DB Update 적용시 폴더 정보를 같이 Update 시켜줌.
        if (folder instanceof ImportantFolder) {
            // ImportantFolder and UnreadFolder take only the total from DAO counts.
            // DaumUnreadFolder sets both the total and the unread count to the UNREAD special
            // count from the account settings.
            int importantMessageCount = MessageDAO.getInstance().getImportantMessageCount(getContext(), account);
            folder.setTotalCount(importantMessageCount);
        }
        else if (folder instanceof UnreadFolder) {
            int unreadMessageCount = MessageDAO.getInstance().getUnreadMessageCount(getContext(), account);
            folder.setTotalCount(unreadMessageCount);
        }
        else if (folder instanceof DaumUnreadFolder) {
            int unreadMessageCount = account.getSettings().getSpecialFolderTotalCount("UNREAD"); // 해당 폴더
            folder.setTotalCount(unreadMessageCount);
            folder.setUnreadCount(unreadMessageCount);
        }

        // 현재 모드가 중요 표시일 경우 ( Tab 형태의 중요 메일함 처리 )
        if (folder instanceof ImportantFolder || folder instanceof DaumImportantFolder) {
            // Checks on messages that are no longer important are dropped; ids are read from 0 up
            // to the folder total. An emptied map resets the list mode to 0 before the redraw.
            List<Long> importantList = MessageDAO.getInstance().getImportantMessageIds(getContext(), folder.getAccountId(), 0, folder.getTotalCount());
            Iterator<Map.Entry<Long, Boolean>> iter = checkedMap.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<Long, Boolean> entry = iter.next();
                if (!importantList.contains((long) entry.getKey())) {
                    iter.remove();
                }
            }

            if (checkedMap.size() == 0) {
                ListUtils.setListMode(0);
            }
            setModeUI();
        }
    }

    @Override
    public void onFolderUpdated(SyncModel syncModel) {
        // Ignored until the fragment is added and has a folder.
        if(folder == null || !isAdded()) return;

        // When id and folder type both match, the counts come from the sync model, and
        // DaumUnreadFolder takes the total as its unread count too.
        if ((folder.getId() == syncModel.getFolderId() && SFolderFactory.getFolderType(folder.getClass()) == syncModel.getFolderType())) {
            LogUtils.i(TAG, "onFolderUpdated by id:" + folder.getDisplayName() + " t:" + syncModel.getTotalCount() + " u:" + syncModel.getUnreadCount());
            folder.setTotalCount(syncModel.getTotalCount());
            if (folder instanceof DaumUnreadFolder) {
                folder.setUnreadCount(syncModel.getTotalCount());
            } else {
                folder.setUnreadCount(syncModel.getUnreadCount());
            }
            updateTitle();

        } else if (folder.getId() == 0 && SFolderFactory.getFolderType(folder.getClass()) == syncModel.getFolderType()) {
            // A folder with id 0 but a matching type is replaced by the same-class folder from a
            // fresh folder list, and the title is then redrawn.
            LogUtils.i(TAG, "onFolderUpdated by type:" + folder.getDisplayName() + " t:" + syncModel.getTotalCount() + " u:" + syncModel.getUnreadCount());

            new FolderListCommand(getContext()).setParams(account.getId()).setCallback(new CommandCallback() {
                @Override
                public void success(Object param) {
                    List<SFolder> list = (List<SFolder>)param;
                    for(SFolder folder : list) {
                        if(NewBaseMessageListFragment.this.folder.getClass() == folder.getClass()) {
                            NewBaseMessageListFragment.this.folder = folder;
                            updateTitle();
                        }
                    }
                }
            }).execute(this);

        }
    }

    @Override
    public void onHistoryFail(SyncModel syncModel) {
        // A history failure for this folder id triggers a resync of the current window.
        if (folder.getId() == syncModel.getFolderId()) {
            LogUtils.i(TAG, "[history] proper event onHistoryFail:" + syncModel);
            syncModel.getSyncType();
            syncAll();
        } else {
            LogUtils.v(TAG, "[history] onHistoryFail:" + syncModel + " ignore");
        }
    }
    /**
     * This fragment does nothing for auth, maintenance and other events.
     */
    @Override
    public void onAuthFailed(SyncError.Code code, SyncModel syncModel) {
    }

    @Override
    public void onMaintenanceError(SyncModel syncModel) {
    }

    @Override
    public void onEtc(int istackCode) {
    }

    /**
     * True once any row has loaded.
     */
    public boolean hasList() {
        return (list != null && list.size() > 0);
    }

    /**
     * Returns -1 before the list view is bound.
     */
    public int getVisibleTopPosition() {
        if (listView != null) {
            return listView.getFirstVisiblePosition();
        }
        return -1;
    }

    /**
     * Replaces the bound anchor; onResume passes it to the toolbar.
     */
    public void setAnchor(View anchor) {
        this.anchor = anchor;
    }

    /**
     * Forwards a list change to the host together with this folder.
     */
    public void onMessageRemoveOnTab(List list) {
        if (actionListener != null) {
            actionListener.onChangeMessageList(folder, list);
        }
    }

    /**
     * Page size. The initial load, pull refresh and each more() request use 20; syncAll caps a
     * resync at 6 times this (120), and the reload thresholds use 20 - 5 = 15.
     */
    private static final int INIT_LIST_FETCH_COUNT = 20;
    /**
     * Row ceiling for isDaum() accounts in isMaxEnd; the next constant applies to all other
     * accounts.
     */
    private static final int MAX_LIST_FETCH_COUNT_DAUM = 1500;
    private static final int MAX_LIST_FETCH_COUNT = 1000;
}
