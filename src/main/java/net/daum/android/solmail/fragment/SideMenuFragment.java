/*
 * Runs the navigation drawer's side menu, which shows either a folder tree with a shortcut header
 * or an account switcher list, and fades between the two. onAttach registers for common sync
 * events and captures the host NewMailActivity. onActivityCreated wires the header and footer
 * views and the adapters, then calls loadMenu. loadMenu runs FolderListCommand; its success
 * callback records the unread, important and attachment shortcut folders and hands the list to
 * setMenu, which builds the tree through getMenuTree and the subclass hooks. Taps go through
 * goFolder to the activity, which closes the drawer shortly afterwards. Folder-list sync messages
 * drive the loading spinner, and the sync listener callbacks reload the menu.
 */
package net.daum.android.solmail.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.github.rahatarmanahmed.cpv.CircularProgressView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.daum.android.solmail.BaseFragment;
import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.NewMailActivity;
import net.daum.android.solmail.R;
import net.daum.android.solmail.account.AccountManager;
import net.daum.android.solmail.activity.ImapAccessTest;
import net.daum.android.solmail.anim.SideMenuAlphaAnimation;
import net.daum.android.solmail.blur.BlurManager;
import net.daum.android.solmail.command.EmptyFolderCommand;
import net.daum.android.solmail.command.FolderListCommand;
import net.daum.android.solmail.command.base.CommandCallback;
import net.daum.android.solmail.env.EnvManager;
import net.daum.android.solmail.exception.MailException;
import net.daum.android.solmail.fragment.menu.MenuAccountAdapter;
import net.daum.android.solmail.fragment.menu.MenuFolderAdapter;
import net.daum.android.solmail.fragment.menu.MenuItemFolder;
import net.daum.android.solmail.fragment.menu.MenuTreeItem;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.model.folder.AttachFolder;
import net.daum.android.solmail.model.folder.ImportantFolder;
import net.daum.android.solmail.model.folder.SpamFolder;
import net.daum.android.solmail.model.folder.TrashFolder;
import net.daum.android.solmail.model.folder.UnreadFolder;
import net.daum.android.solmail.model.folder.UserFolder;
import net.daum.android.solmail.model.folder.base.OnMenuActionListener;
import net.daum.android.solmail.model.folder.base.SFolder;
import net.daum.android.solmail.model.folder.daum.DaumAttachFolder;
import net.daum.android.solmail.model.folder.daum.DaumImportantFolder;
import net.daum.android.solmail.model.folder.daum.DaumUnreadFolder;
import net.daum.android.solmail.profile.ProfileManager;
import net.daum.android.solmail.sync.AbstractSyncManager;
import net.daum.android.solmail.sync.imap.AppMessage;
import net.daum.android.solmail.sync.imap.SyncModel;
import net.daum.android.solmail.uiSync.MailSyncHandler;
import net.daum.android.solmail.uiSync.SyncError;
import net.daum.android.solmail.uiSync.callback.HistorySyncCallback;
import net.daum.android.solmail.uiSync.manager.UISyncManager;
import net.daum.android.solmail.util.AccessibilityUtil;
import net.daum.android.solmail.util.ActivityUtils;
import net.daum.android.solmail.util.AnimUtils;
import net.daum.android.solmail.util.FontUtils;
import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.util.SFolderUtils;
import net.daum.android.solmail.util.SStringUtils;
import net.daum.android.solmail.util.UIUtils;
import net.daum.android.solmail.widget.LoadingDialog;
import net.daum.android.solmail.widget.MailLayoutInflater;
import net.daum.android.solmail.widget.MailSnackbar;
import net.daum.android.solmail.widget.NewMailDialog;
import net.daum.mf.common.BuildSettings;

/**
 * Abstract base for the side menu. Subclasses supply the folder ordering and decide which folders
 * count as default or second-default, and this class builds the menu from those answers. The class
 * is itself the drawer listener, the click handler and the folder adapter's menu-action listener.
 */
public abstract class SideMenuFragment extends BaseFragment implements
        DrawerLayout.DrawerListener, View.OnClickListener
        , AdapterView.OnItemClickListener, OnMenuActionListener, UISyncManager.CommonSyncListener {

    private static final String TAG = SideMenuFragment.class.getSimpleName();

    /**
     * Starts in FOLDER, matching the initially visible folder list. Only changeMode assigns it,
     * and changeMode compares against it so that a request for the current mode does nothing.
     */
    SideMenuMode mode = SideMenuMode.FOLDER;
    Unbinder unbinder;
    protected Account account;
    @BindView(R.id.side_menu_profile_expand_btn)
    protected ImageButton mExpandBtn;
    @BindView(R.id.side_menu_profile_text)
    protected TextView mProfileText;
    @BindView(R.id.side_menu_profile_name)
    protected TextView mProfileName;
    @BindView(R.id.side_menu_profile_domain)
    protected TextView mProfileDomain;
    @BindView(R.id.side_menu_profile_layer)
    protected ViewGroup mExpandLayer;

    @BindView(R.id.menu_listview)
    protected ExpandableListView menuFolderListView;
    @BindView(R.id.account_listview)
    protected ListView accountListView;
    /**
     * Not bound by ButterKnife, because it lives in the shortcut header inflated in
     * onActivityCreated. It stays null until that method runs.
     */
    protected TextView mUnreadFolderCountView;
    @BindView(R.id.menu_fragment_progress)
    protected CircularProgressView mLoadingView;

    /**
     * These three are filled by loadMenu's success callback and stay null until the first folder
     * list arrives, so onClick checks each one before navigating.
     */
    SFolder unreadFolder;
    SFolder attachFolder;
    SFolder importantFolder;
    /**
     * Created only when an account exists at onActivityCreated. Later its tree is replaced
     * wholesale by setMenu through updateItem.
     */
    MenuFolderAdapter folderAdapter;

    /**
     * This same list instance is handed to MenuAccountAdapter. loadAccounts refills it in place,
     * and changeMode then passes it to accountAdapter.update.
     */
    private ArrayList<Account> accounts;
    private OnMenuLoadListener onMenuLoadListener;
    private MenuAccountAdapter accountAdapter;
    private NewMailActivity mailActivity;
    /**
     * Built from the shortcut header view in onActivityCreated. It recolours the unread, important
     * and attachment shortcuts after every navigation or menu rebuild.
     */
    ShortcutFolderHolder shortcutHolder;

    @Override
    public void onAttach(Activity activity) {
        LogUtils.i(TAG,"onAttach");

        super.onAttach(activity);
        // Registered here and removed in onDetach, so sync callbacks such as onFolderUpdated
        // arrive only while the fragment is attached.
        UISyncManager.getInstance().addCommonSyncListener(this);
        try {
            // The host must be a NewMailActivity. Otherwise the cast throws and the fragment
            // removes itself through the support fragment manager. That removal assumes an
            // AppCompatActivity, and any failure is only logged.
            mailActivity = (NewMailActivity) activity;
        } catch (ClassCastException e) {
            try {
                ((AppCompatActivity) activity)
                        .getSupportFragmentManager().beginTransaction()
                        .remove(this).commit();
            } catch (Throwable e2) {
                LogUtils.exception("fragment exception", e2);
            }
        }
    }

    @Override
    public void onDetach() {
        LogUtils.i(TAG,"onDetach");
        UISyncManager.getInstance().removeCommonSyncListener(this);
        // Dropping the reference stops goFolder, closeMenu and getCurrentFolder from reaching a
        // detached activity; all three null-check mailActivity.
        mailActivity = null;
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtils.i(TAG,"onCreateView");
        View view = MailLayoutInflater.inflate(getActivity(), R.layout.fragment_side_menu, null);

        // The Unbinder is kept so onDestroyView can release the bound views.
        unbinder = ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // HEADER
        View shortcutLayout = MailLayoutInflater.inflate(getActivity(),
                R.layout.side_menu_header_shortcut_folder, menuFolderListView, false);
        // This count badge is toggled and filled in loadMenu's success callback, and bolded by
        // ShortcutFolderHolder.
        mUnreadFolderCountView = shortcutLayout.findViewById(R.id.side_folder_unread_count);

        shortcutLayout.findViewById(R.id.side_folder_unread).setOnClickListener(this);
        shortcutLayout.findViewById(R.id.side_folder_important).setOnClickListener(this);
        shortcutLayout.findViewById(R.id.side_folder_attach).setOnClickListener(this);

        // Header views appear in the order they are added, so the shortcut header sits above the
        // padding header added below.
        menuFolderListView.addHeaderView(shortcutLayout);
        shortcutHolder = new ShortcutFolderHolder(shortcutLayout);

        // PADDING - FOOTER
        View footerPaddingLayout = MailLayoutInflater.inflate(getActivity(),
                R.layout.side_menu_footer_padding, menuFolderListView, false);
        menuFolderListView.addFooterView(footerPaddingLayout);
        // The padding header and footer get click listeners whose handlers are empty.
        footerPaddingLayout.setOnClickListener(v -> onFooterPaddingClick(v));
        // PADDING - HEADER
        View headerPaddingLayout = MailLayoutInflater.inflate(getActivity(),
                R.layout.side_menu_header_padding, menuFolderListView, false);
        menuFolderListView.addHeaderView(headerPaddingLayout);
        headerPaddingLayout.setOnClickListener(v -> onHeaderPaddingClick(v));

        //account add
        View addAccountLayout = MailLayoutInflater.inflate(getActivity(),
                R.layout.side_menu_account_list_footer, accountListView, false);
        // The add-account footer reports to this fragment's onClick, which handles it under the
        // add_account_footer_layer case.
        addAccountLayout.setOnClickListener(this);
        UIUtils.setRippleEfect(getContext(),addAccountLayout, false);
        accountListView.addFooterView(addAccountLayout);

        // 블러이미지 설정
        if (BlurManager.getCachedBlurredBitmap() != null) {
            ImageView blurredLayer = getView().findViewById(R.id.blur_layer);
            // The tag marks that the cached blurred bitmap was already applied, so a later pass
            // does not set it again.
            if (blurredLayer.getTag() == null || !(boolean) blurredLayer.getTag()) {
                blurredLayer.setImageBitmap(BlurManager.getCachedBlurredBitmap());
                blurredLayer.setTag(true);
            }
        }

        // This runs after ButterKnife has bound the click handler, so the button itself takes no
        // taps or focus. The profile layer handler still toggles the mode.
        mExpandBtn.setClickable(false);
        mExpandBtn.setFocusable(false);

        LogUtils.i(TAG, "INIT");
        accounts = new ArrayList<>();
        account = AccountManager.getInstance().getAccount();

        // Without an account, no adapters, click listeners or folder load are set up.
        // isFolderListEmpty tolerates the missing folderAdapter.
        if (account != null) {
            updateProfile();
            LogUtils.i(TAG, "initList");
            folderAdapter = new MenuFolderAdapter(this, new ArrayList<MenuTreeItem>());
            folderAdapter.setOnMenuActionListener(this);
            menuFolderListView.setAdapter(folderAdapter);
            menuFolderListView.setOnGroupClickListener((parent, v, groupPosition, id) -> onGroupClick(parent, v, groupPosition, id));
            menuFolderListView.setOnChildClickListener((parent, v, groupPosition, childPosition, id) -> onChildClick(parent, v, groupPosition, childPosition, id));

            // loadAccounts must fill the shared list before the adapter is created over it.
            loadAccounts();
            accountAdapter = new MenuAccountAdapter(this, accounts);
            accountListView.setAdapter(accountAdapter);

            accountListView.setOnItemClickListener((parent, v, position, id) -> onAccountItemClick(parent, v, position, id));
            loadMenu();
        }
        String accDesc;
        // The accessibility description announces what tapping the profile would do. While folders
        // are visible it offers to expand the accounts, and otherwise it offers the folders.
        if (menuFolderListView.getVisibility()==View.VISIBLE) {
            accDesc = getString(R.string.accessibility_sidemenu_expand_account);
        } else {
            accDesc = getString(R.string.accessibility_sidemenu_expand_folder);
        }
        if (account != null) {
            mExpandLayer.setContentDescription(account.getDisplayName() + accDesc);
        }
    }

    /**
     * Returning false for a group with children lets ExpandableListView expand or collapse it. The
     * inverse of the current state is saved as the folder-open preference, which setMenu applies
     * on the next rebuild. Leaf rows return true. MenuItemFolder rows are pseudo entries: only ids
     * -5 and -8 act, so other pseudo rows such as the -3 and -4 entries do nothing. Real folders
     * navigate through goFolder.
     */
    private boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        boolean isExpand = parent.isGroupExpanded(groupPosition);
        MenuTreeItem<SFolder> menuTreeItem = (MenuTreeItem<SFolder>) folderAdapter.getGroup(groupPosition);
        if(menuTreeItem.hasChild) {
            EnvManager.getInstance().setOpenFolder(!isExpand);
            return false;
        } else {
            if (menuTreeItem.item != null) {
                if(menuTreeItem.item instanceof  MenuItemFolder) {
                    // -5: 설정 메뉴, -8: IMAP 접속 테스트 메뉴
                    if (((SFolder)menuTreeItem.item).getId() == -5L) {
                        sendClick("setting");
                        ActivityUtils.openSetting(getActivity());
                    } else if(((SFolder)menuTreeItem.item).getId() == -8L) {
                        startActivity(new Intent(getActivity(), ImapAccessTest.class));
                    }
                } else {
                    goFolder(((SFolder)menuTreeItem.item));
                }
            }
            return true;
        }
    }

    /**
     * Child rows are the custom-group folders. The -8 debug entry opens the IMAP test screen, and
     * every other child navigates. A null child returns false so the list's default handling
     * applies.
     */
    private boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        SFolder folder = (SFolder) folderAdapter.getChild(groupPosition, childPosition);
        if (folder != null) {
            if (folder instanceof MenuItemFolder && folder.getId() == -8L) {
                startActivity(new Intent(getActivity(), ImapAccessTest.class));
            } else {
                goFolder(folder);
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Tapping the account already shown just folds back to folder mode. Tapping another account
     * stores it as the default display account, resets the mode and goes home. this.account is not
     * reassigned here, so updateProfile redraws the current account; onResume later reads the
     * account from AccountManager again.
     */
    private void onAccountItemClick(AdapterView<?> parent, View v, int position, long id) {
        Account tappedAccount = (Account) accountListView.getItemAtPosition(position);
        if (tappedAccount != null) {
            if (this.account.getId() == tappedAccount.getId()) {
                changeMode(SideMenuMode.FOLDER, false);
            } else {
                long accountId = tappedAccount.getId();
                EnvManager.getInstance().setDefaultDisplayAccountID(accountId);
                changeMode(SideMenuMode.FOLDER, false);
                ActivityUtils.goHome(this.getActivity(), null, false);
                sendClick("selectAccount " + tappedAccount.getEmailHost());
            }
            updateProfile();
        }
    }

    private static void onFooterPaddingClick(View v) {
    }

    private static void onHeaderPaddingClick(View v) {
    }

    private void updateProfile() {
        if (mProfileText != null && account != null) {
            String[] email = account.getEmail().split("@");
            final String username = email[0];
            final String domain = email[1];
            ProfileManager.setProfile(account, mProfileText, false, getResources());

            if (account.isCombined()) {
                mProfileDomain.setVisibility(View.GONE);
                mProfileName.setText(account.getDisplayName());
                FontUtils.applyFakeBold(mProfileName, true);
            } else {
                mProfileDomain.setVisibility(View.VISIBLE);
                mProfileName.setText(username);
                mProfileDomain.setText("@" + domain);
                FontUtils.applyFakeBold(mProfileName, false);
                FontUtils.applyBold(mProfileName, true);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onStart() {
        super.onStart();
        // With touch exploration on, accessibility focus moves to whichever list is visible.
        if(AccessibilityUtil.isTouchExploreEnable(getContext())) {
            if (menuFolderListView.getVisibility() == View.VISIBLE) {
                AccessibilityUtil.setFocus(menuFolderListView);
            } else {
                AccessibilityUtil.setFocus(accountListView);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The account is re-read on every resume, so a switch made elsewhere, for example in
        // onAccountItemClick, is picked up here.
        account = AccountManager.getInstance().getAccount();
        if (account != null) {
            updateProfile();
        }
        // The menu reloads only when the current account has no real folders in the tree;
        // isFolderListEmpty counts ids above zero.
        if (this.isResumed() && isFolderListEmpty()) {
            reloadMenu();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The menu always returns to folder mode on pause, without animation, so it reopens on the
        // folder tree.
        this.changeMode(SideMenuMode.FOLDER, true);
    }

    @Override
    @OnClick({R.id.side_menu_profile_layer, R.id.side_menu_profile_expand_btn})
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.side_folder_unread:
                if (unreadFolder != null) {
                    goFolder(unreadFolder);
                }
                break;
            case R.id.side_folder_important:
                if (importantFolder != null) {
                    goFolder(importantFolder);
                }
                break;
            case R.id.side_folder_attach:
                if (attachFolder != null) {
                    goFolder(attachFolder);
                }
                break;
            case R.id.add_account_footer_layer:
                sendClick("addAccount");
                // Following the existing note, -1 means the count failed and 10 is the limit. For
                // example, 9 accounts opens the presets list, while 10 or more shows the limit
                // dialog formatted with 10.
                int accountCount = AccountManager.getInstance().size();
                // -1: 계정 수 조회 실패, 최대 10개 계정
                if (accountCount == -1) {
                    snackbar(getString(R.string.error_temp), null, 3, null);
                } else if (accountCount < 10) {
                    ActivityUtils.goAccountPresetsList(getActivity());
                } else {
                    dialog = new NewMailDialog.Builder(getActivity())
                            .setTitle(R.string.notice)
                            .setMessage(getString(R.string.account_limit_max_format, 10))
                            .setPositiveButton()
                            .create();
                    dialog.show();
                }
                break;
            case R.id.side_menu_profile_layer:
            case R.id.side_menu_profile_expand_btn:
                // The profile tap toggles between FOLDER and ACCOUNT. After the change,
                // accessibility focus goes to the profile layer and then to the newly visible
                // list.
                if (mode == SideMenuMode.FOLDER) {
                    changeMode(SideMenuMode.ACCOUNT, false);
                } else {
                    changeMode(SideMenuMode.FOLDER, false);
                }
                if(AccessibilityUtil.isTouchExploreEnable(getContext())) {
                    AccessibilityUtil.setFocus(mExpandLayer);
                    if(menuFolderListView.getVisibility()==View.VISIBLE) {
                        AccessibilityUtil.setFocus(menuFolderListView);
                    } else {
                        AccessibilityUtil.setFocus(accountListView);
                    }
                }
                break;
        }
    }

    /**
     * @param mode      바뀔 연동모드
     * @param immediate true : 즉시변환 , false : 애니메이션
     */
    private void changeMode(SideMenuMode mode, boolean immediate) {
        LogUtils.d(TAG,"changeMode:"+mode);
        if (this.mode != mode) {
            Animation fadeIn = new SideMenuAlphaAnimation(0, 1);
            Animation fadeOut = new SideMenuAlphaAnimation(1, 0);
            fadeIn.setDuration(400);
            fadeOut.setDuration(400);

            if (mode == SideMenuMode.ACCOUNT) {
                menuFolderListView.setVisibility(View.GONE);
                accountListView.setVisibility(View.VISIBLE);
                loadAccounts();
                accountAdapter.update(accounts);
                if (!immediate) {
                    accountListView.setAnimation(fadeIn);
                    menuFolderListView.setAnimation(fadeOut);
                }
            } else {
                menuFolderListView.setVisibility(View.VISIBLE);
                accountListView.setVisibility(View.GONE);
                if (!immediate) {
                    menuFolderListView.setAnimation(fadeIn);
                    accountListView.setAnimation(fadeOut);
                }
            }
            String accDesc;
            if (menuFolderListView.getVisibility()==View.VISIBLE) {
                accDesc = getString(R.string.accessibility_sidemenu_expand_account);
            } else {
                accDesc = getString(R.string.accessibility_sidemenu_expand_folder);
            }

            mExpandLayer.setContentDescription(account.getDisplayName() + accDesc);

            // The expand arrow turns over 450 ms, its direction chosen by whether the new mode is
            // ACCOUNT. The mode field is updated only after the views change.
            AnimUtils.rotateAnimReverse(mExpandBtn, mode == SideMenuMode.ACCOUNT, 450);
            this.mode = mode;
            updateProfile();
        }
    }

    /**
     * Returns true when the back press was consumed by leaving account mode, and false so the
     * caller can handle it in folder mode.
     */
    public boolean onBackPressed() {
        if (mode == SideMenuMode.ACCOUNT) {
            changeMode(SideMenuMode.FOLDER, false);
            return true;
        }
        return false;
    }

    /**
     * Gives the class order used for both the default and the second-default sections of the tree.
     * A folder whose class is missing from this array is left out of the tree.
     */
    protected abstract Class[] getFolderOrderList();

    /**
     * getMenuTree checks this before isDefaultFolder, so a folder matching both lands in the
     * second-default section.
     */
    protected abstract boolean is2NdDefaultFolder(SFolder folder);

    protected abstract boolean isDefaultFolder(SFolder folder);

    /**
     * Searches the adapter's current tree by folder name: group children first when a row has
     * children, otherwise the row's own item, and the first match wins. With no match or a null
     * name, it falls back to the current account's default folder. Any exception during that
     * fallback returns null.
     */
    public SFolder getFolder(String folderName) {
        if (folderName != null) {
            List<MenuTreeItem> items = folderAdapter.getItem();
            for (MenuTreeItem item : items) {
                if (item.hasChild) {
                    for (Object obj : item.childItem) {
                        SFolder folder = (SFolder) obj;
                        if (folderName.equals(folder.getName())) {
                            return folder;
                        }
                    }
                } else {
                    if (folderName.equals(((SFolder) item.item).getName())) {
                        return (SFolder) item.item;
                    }
                }
            }
        }
        try {
            return AccountManager.getInstance().getAccount().getSettings().getDefaultFolder();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Public entry point used by the sync callbacks and after emptying a folder; it rebuilds the
     * whole menu.
     */
    public void reloadMenu() {
        loadMenu();
    }

    /**
     * 폴더 목록을 불러와 메뉴를 구성한다.
     */
    protected void loadMenu() {
        // The callback receives the full folder list. The shortcut fields are overwritten on every
        // load, so after a reload they point at the new folder objects.
        new FolderListCommand(getContext()).setCallback(new CommandCallback<List<SFolder>>() {
            @Override
            public void success(final List<SFolder> result) {
                LogUtils.i("MENU", "============= [loadMenu] success : " + result.size());
                for (SFolder folder : result) {
                    //바로가기 폴더 저장
                    if (folder instanceof DaumUnreadFolder || folder instanceof UnreadFolder) {
                        SideMenuFragment.this.unreadFolder = folder;
                        if (SideMenuFragment.this.unreadFolder.getTotalCount() != 0 && account.isDaum()) {
                            mUnreadFolderCountView.setVisibility(View.VISIBLE);
                            mUnreadFolderCountView.setText(SStringUtils.getMaxCount(SideMenuFragment.this.unreadFolder.getTotalCount()));
                        } else {
                            mUnreadFolderCountView.setVisibility(View.INVISIBLE);
                        }
                    } else if (folder instanceof DaumAttachFolder || folder instanceof AttachFolder) {
                        SideMenuFragment.this.attachFolder = folder;
                    } else if (folder instanceof DaumImportantFolder || folder instanceof ImportantFolder) {
                        SideMenuFragment.this.importantFolder = folder;
                    }
                }
                // setMenu is handed the same list, which getMenuTree then edits in place.
                setMenu(result);
            }

            @Override
            public boolean failure(Exception e) {
                e.printStackTrace();
                return false;
            }
        }).execute(this);
    }

    /**
     * Removes the default and second-default folders from the given list. The output order is:
     * default folders in getFolderOrderList order; then, if any custom or cafe folders exist, an
     * empty -3 item and a -2 group holding them; then an always-present empty -4 item; then
     * second-default folders in the same order; then the -5 settings row. For example,
     * [Inbox(default), Work(user), Archive(second)] with order [Inbox, Archive] gives Inbox, -3,
     * group[Work], -4, Archive, settings. Folders that fit no category are dropped.
     */
    protected List<MenuTreeItem<SFolder>> getMenuTree(List<SFolder> result) {

        Map<Class, SFolder> defaultFolderMap = new HashMap<>(); // map of folder class to Folder
        Map<Class, SFolder> secondDefaultFolderMap = new HashMap<>(); // map of folder class to Folder
        List<SFolder> cafeFolderList = new ArrayList<>();
        List<SFolder> customFolderList = new ArrayList<>();

        List<MenuTreeItem<SFolder>> sortedList = new ArrayList<>(); // 정렬된 트리

        // 기본폴더/사용자폴더 분류 후 기본폴더는 리스트에서 제거
        for (int i = result.size() - 1; i >= 0; i--) {//제거 시 인덱스가 밀리지 않도록 역순으로 돈다.
            SFolder folder = result.get(i);
            if (is2NdDefaultFolder(folder)) {
                secondDefaultFolderMap.put(folder.getClass(), folder);
                result.remove(i);
            } else if (isDefaultFolder(folder)) {
                defaultFolderMap.put(folder.getClass(), folder);
                result.remove(i);
            } else if (!TextUtils.isEmpty(folder.getFolderId()) && SFolderUtils.isCafeInvoceScrapFolder(folder.getFolderId())) {
                cafeFolderList.add(0, folder);
            } else if (folder instanceof UserFolder) {
                customFolderList.add(0, folder);
            }
        }

        // 카페초대/카페스크랩 정렬 ( custom folder 와 함께 )
        if(!cafeFolderList.isEmpty()) {
            // Cafe folders are sorted ascending by SFolderUtils.getSortOrder and placed after the
            // user folders within the same group.
            Collections.sort(cafeFolderList, (o1, o2) -> compareFolders(o1, o2));
            customFolderList.addAll(cafeFolderList);
        }

        //Debug mode에서만 테스트 메뉴 추가
        if (BuildSettings.getInstance().isDebug() && !account.isCombined() && !account.isIncomingPop3()) {
            MenuItemFolder testMenuFolder = new MenuItemFolder("IMAP 접속 시간 테스트", -8);
            customFolderList.add(testMenuFolder);
        }

        for (Class order : getFolderOrderList()) {
            if (defaultFolderMap.containsKey(order)) {
                sortedList.add(new MenuTreeItem<>(defaultFolderMap.get(order)));
            }
        }

        // 커스텀폴더 영역
        if (customFolderList.size() > 0) {
            // customfolder 사이에 gap 넣어준다. (커스텀폴더의 시작지점)
            sortedList.add(new MenuTreeItem<>(new MenuItemFolder("", -3), null));

            // 커스텀폴더 그룹
            sortedList.add(new MenuTreeItem<>(new MenuItemFolder(
                    MailApplication.getInstance().getString(R.string.folder_myfolder_label), -2), customFolderList));
        }

        sortedList.add(new MenuTreeItem<>(new MenuItemFolder("", -4), null));

        // 보관함 영역
        Class[] orderList = getFolderOrderList();
        for (Class order : orderList) {
            if (secondDefaultFolderMap.containsKey(order)) {
                sortedList.add(new MenuTreeItem<>(secondDefaultFolderMap.get(order)));
            }
        }

        //setting
        sortedList.add(new MenuTreeItem<>(new MenuItemFolder(
                MailApplication.getInstance().getString(R.string.setting_title),
                -5,
                R.drawable.side_i_setup,
                R.drawable.side_i_setup_on)));

        return sortedList;
    }
    /**
     * Returns a negative result when o1's sort order is lower, so folders with a smaller sort
     * order come first.
     */
    private static int compareFolders(SFolder o1, SFolder o2) {
        return SFolderUtils.getSortOrder(o1) - SFolderUtils.getSortOrder(o2);
    }

    /**
     * The isAdded check discards a folder-list result that arrives after the fragment has left its
     * activity.
     */
    protected void setMenu(List<SFolder> result) {

        if(!isAdded()) {
            return;
        }

        // The size is taken before getMenuTree removes the default folders, so it counts every
        // folder returned. With 4 or fewer, the spinner is left as it is for the sync messages in
        // handleSyncMessage to clear.
        if (result.size() > 4) {
            setLoadingVisible(false);
        }
        List<MenuTreeItem<SFolder>> menuTree = getMenuTree(result);
        folderAdapter.updateItem(menuTree);
        // Shortcut colours depend on the activity's current folder, so they are refreshed with
        // each new tree.
        shortcutHolder.updateMenuColors();

        // The listener sees the finished tree only after the adapter holds it.
        if (getOnMenuLoadListener() != null) {
            getOnMenuLoadListener().onLoad(menuTree);
        }

        // When the saved preference is open, every group with children is expanded. That
        // preference is written by onGroupClick.
        if (EnvManager.getInstance().isFolderOpen()) {
            for (int i = 0; i < folderAdapter.getGroupCount(); i++) {
                if (((MenuTreeItem) folderAdapter.getGroup(i)).hasChild) {
                    menuFolderListView.expandGroup(i);
                }
            }
        }
    }

    public void setOnMenuLoadListener(OnMenuLoadListener onMenuLoadListener) {
        this.onMenuLoadListener = onMenuLoadListener;
    }

    public OnMenuLoadListener getOnMenuLoadListener() {
        return onMenuLoadListener;
    }

    /**
     * 폴더 밑 메일 완전 삭제
     *
     * @param folder 비울 폴더
     */
    protected void confirmEmptyFolder(final SFolder folder) {
        String folderName = folder.getDisplayName();
        String title = getString(R.string.folder_message_clear_title_format, folderName);
        String message = SStringUtils.getTemplateMessage(getContext(),
                R.string.folder_message_clear_message_template, folderName).toString();

        sendClick("emptyClick " + folder.getDisplayName());
        dialog = new NewMailDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setDefaultButton()
                .setOnButtonClickListener((di, which) -> onEmptyFolderConfirmed(folder, di, which))
                .create();
        showDialog();
    }

    private void onEmptyFolderConfirmed(final SFolder folder, DialogInterface di, int which) {
        // Any button other than positive closes the dialog with no effect. A confirmation shows a
        // blocking loading dialog before EmptyFolderCommand runs.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            sendClick("empty " + folder.getDisplayName());
            LoadingDialog.showLoading(getActivity());
            new EmptyFolderCommand(getContext()).setParams(folder)
                    .setSyncHistoryCallback(new HistorySyncCallback() {
                        @Override
                        public void onSuccess() {
                            // onSuccess posts the UI work to the application handler instead of
                            // touching views directly from the callback.
                            MailApplication.getInstance().getApplicationHandler().post(() -> onEmptyFolderFinished(folder));
                        }

                        private void onEmptyFolderFinished(SFolder folder) {
                            // If the fragment has lost its activity, the loading dialog is not
                            // hidden and no UI is updated. Otherwise a snackbar appears for the
                            // trash and spam folders only, the menu reloads and the folder list
                            // resyncs.
                            if (getActivity() != null) {
                                hideLoading();
                                if (folder instanceof TrashFolder) {
                                    snackbar(getString(R.string.menu_empty_trash), null, 2, null);
                                } else if (folder instanceof SpamFolder) {
                                    snackbar(getString(R.string.menu_empty_spam), null, 2, null);
                                }
                                reloadMenu();
                                syncFolderList(account.getId());
                                // A message with what=221 is broadcast through the mail service
                                // connector, and then the adapter and shortcut colours are
                                // refreshed.
                                Message req = Message.obtain();
                                req.what = 221;
                                MailApplication.getInstance()
                                        .getMailServiceConnector().propagateGlobalEvent(req);

                                folderAdapter.notifyDataSetChanged();
                                shortcutHolder.updateMenuColors();
                            }
                        }

                        @Override
                        public void onFail(long errorCode) {
                            if (getActivity() != null) {
                                // On failure, only the loading dialog is dismissed, again posted
                                // to the application handler. No message is shown here.
                                MailApplication.getInstance().getApplicationHandler().post(() -> hideLoading());
                            }
                        }

                        private void hideLoading() {
                            LoadingDialog.hideLoading();
                        }
                    })
                    .setCallback(new CommandCallback() {
                        @Override
                        public boolean failure(Exception e) {
                            // A MailException shows its own message, or the generic temporary
                            // error when that message is empty, and returns true. Other exceptions
                            // fall back to the base CommandCallback handling.
                            if (e instanceof MailException) {
                                String message = ((MailException) e).getMailMessage();
                                if (TextUtils.isEmpty(message)) {
                                    message = SideMenuFragment.this.getContext().getString(R.string.error_temp);
                                }
                                MailSnackbar.getInstance().snackbar(null, message, null, 3, null);
                                return true;
                            }
                            return super.failure(e);
                        }

                        @Override
                        public void success(Object o) {
                        }
                    }).execute(this);
        }
    }

    private void closeMenu() {
        if (mailActivity != null) {
            mailActivity.closeMenu();
        }
    }

    /**
     * The item at the tapped position is assumed to be an SFolder.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final SFolder selectedFolder = (SFolder) parent.getItemAtPosition(position);
        goFolder(selectedFolder);
    }

    public SFolder getCurrentFolder() {
        if (mailActivity == null) {
            return null;
        }
        return mailActivity.getCurrentFolder();
    }

    /**
     * The delayed close is posted even when mailActivity is null; closeMenu checks it when the 100
     * ms post runs. The adapter and shortcuts are refreshed only when an activity handled the
     * navigation.
     */
    protected void goFolder(final SFolder selectedFolder) {
        sendClick("go_folder " + SFolderUtils.getFolderNameForTiara(selectedFolder));
        if (menuFolderListView != null) {
            menuFolderListView.invalidate();
        }
        if (mailActivity != null) {
            mailActivity.goFolder(selectedFolder);
            folderAdapter.notifyDataSetChanged();
            shortcutHolder.updateMenuColors();
        }
        MailApplication.getInstance().getApplicationHandler().postDelayed(() -> closeMenu(), 100);
    }

    private void setLoadingVisible(boolean visibility) {
        if (mLoadingView != null) {
            if (visibility) {
                mLoadingView.setVisibility(View.VISIBLE);
            } else {
                mLoadingView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The shared list is replaced only when AccountManager returns at least one account; otherwise
     * the previous contents stay. With more than one account, the combined account is put first.
     * For example, 2 accounts become 3 entries with the combined one at index 0.
     */
    private void loadAccounts() {
        ArrayList<Account> accounts = AccountManager.getInstance().getAccounts();
        if (accounts != null && accounts.size() > 0) {
            this.accounts.clear();
            this.accounts.addAll(accounts);
            if (this.accounts.size() > 1) {
                this.accounts.add(0, AccountManager.getInstance().getCombinedAccount());
            }
        }
    }

    public Account getAccount() {
        return account;
    }

    /**
     * Holds the shortcut header's icons and titles and the two text colours, which are resolved
     * once when the holder is built. updateMenuColors compares the current folder's exact class
     * with ==, so a subclass of these folder types is not highlighted.
     */
    final class ShortcutFolderHolder {
        View view;
        ImageView unreadIcon;
        TextView unreadTitle;
        ImageView importantIcon;
        TextView importantTitle;
        ImageView attachIcon;
        TextView attachTitle;

        int selectedColor;
        int normalColor;

        public ShortcutFolderHolder(View view) {
            this.view = view;
            this.unreadIcon = (ImageView) view.findViewById(R.id.unread_icon);
            this.unreadTitle = (TextView) view.findViewById(R.id.unread_title);
            this.importantIcon = (ImageView) view.findViewById(R.id.important_icon);
            this.importantTitle = (TextView) view.findViewById(R.id.important_title);
            this.attachIcon = (ImageView) view.findViewById(R.id.attach_icon);
            this.attachTitle = (TextView) view.findViewById(R.id.attach_title);

            selectedColor = ResourcesCompat.getColor(getResources(),
                    R.color.side_folder_menu_select_color, null);
            normalColor = ResourcesCompat.getColor(getResources(),
                    R.color.mail_text_normal, null);
        }

        public final void updateMenuColors() {
            // With no current folder, the method returns and the previous highlight stays.
            // Otherwise the matching shortcut gets the folder's second icon from getFolderIcon,
            // the selected colour and bold text, and the other shortcuts return to their fixed
            // icons.
            if (getCurrentFolder() == null) return;
            // 1. 읽지않음
            Class currentFolderClass = getCurrentFolder().getClass();
            if (DaumUnreadFolder.class == currentFolderClass || UnreadFolder.class == currentFolderClass) {
                unreadIcon.setImageResource(getCurrentFolder().getFolderIcon()[1]);
                unreadTitle.setTextColor(selectedColor);
                FontUtils.applyBold(unreadTitle, true);
                FontUtils.applyBold(mUnreadFolderCountView, true);

            } else {
                unreadIcon.setImageResource(R.drawable.side_s_envelope);
                unreadTitle.setTextColor(normalColor);
                FontUtils.applyBold(unreadTitle, false);
                FontUtils.applyBold(mUnreadFolderCountView, false);
            }

            // 2. 중요메일
            currentFolderClass = getCurrentFolder().getClass();
            if (DaumImportantFolder.class == currentFolderClass
                    || ImportantFolder.class == currentFolderClass) {
                importantIcon.setImageResource(getCurrentFolder().getFolderIcon()[1]);
                importantTitle.setTextColor(selectedColor);
                FontUtils.applyBold(importantTitle, true);
            } else {
                importantIcon.setImageResource(R.drawable.side_i_star);
                importantTitle.setTextColor(normalColor);
                FontUtils.applyBold(importantTitle, false);
            }
            // 3. 첨부파일
            currentFolderClass = getCurrentFolder().getClass();
            if (DaumAttachFolder.class == currentFolderClass || AttachFolder.class == currentFolderClass) {
                attachIcon.setImageResource(getCurrentFolder().getFolderIcon()[1]);
                attachTitle.setTextColor(selectedColor);
                FontUtils.applyBold(attachTitle, true);
            } else {
                attachIcon.setImageResource(R.drawable.side_i_file);
                attachTitle.setTextColor(normalColor);
                FontUtils.applyBold(attachTitle, false);
            }
        }
    }


    @Override
    public void onDrawerStateChanged(int arg0) {
    }

    @Override
    public void onDrawerSlide(View arg0, float arg1) {
    }

    @Override
    public void onDrawerOpened(View arg0) {
        // Accessibility focus goes to whichever list is visible when the drawer opens.
        if(AccessibilityUtil.isTouchExploreEnable(getContext())) {
            if (menuFolderListView.getVisibility() == View.VISIBLE) {
                AccessibilityUtil.setFocus(menuFolderListView);
            } else {
                AccessibilityUtil.setFocus(accountListView);
            }
        }

    }

    @Override
    public void onDrawerClosed(View arg0) {
        // Closing the drawer snaps back to folder mode without animation, so it reopens on the
        // folder tree.
        changeMode(SideMenuMode.FOLDER, true);
    }

    /**
     * A combined account never counts as empty, and no account also returns false. Only top-level
     * rows with an id above zero count. The negative-id gaps, settings, test row and custom group
     * do not, so folders inside the group are not counted. Without an adapter the count stays 0
     * and the method returns true.
     */
    private boolean isFolderListEmpty() {
        int acutalFolderCount = 0; // 실제 폴더 갯수만 확인함

        if (account != null) {
            if (account.isCombined()) {
                return false;
            } else {
                if (folderAdapter != null) {
                    List<MenuTreeItem> items = folderAdapter.getItem();
                    for (MenuTreeItem item : items) {
                        if (((SFolder) item.item).getId() > 0) {
                            acutalFolderCount++;
                        }
                    }
                }
            }
            return (acutalFolderCount > 0) ? false : true;
        }
        return false;
    }

    /**
     * Messages are ignored unless the fragment is visible, its activity is not finishing and the
     * data carries a SyncModel. Codes 2, 102, 103 and 513 return with no action. Code 101 shows
     * the spinner only when the tree is empty and no loading dialog is up. Code 105 reloads the
     * menu and hides the spinner. Codes 515 and 520 hide the spinner only for sync type 1.
     */
    private void handleSyncMessage(Message msg) {
        Bundle data = msg.getData();
        if (data != null) {
            SyncModel syncModel = SyncModel.getInstance(data);
            if (!this.isVisible()
                    || getActivity().isFinishing()
                    || syncModel == null) {
                return;
            }
            if (AbstractSyncManager.SYNC_DEBUG_LOG) {
                LogUtils.d(TAG, "menu folderlist sync:" + AppMessage.getMessageKey(msg.what));
            }

            switch (msg.what) {
                case 2:
                case 102:
                case 103:
                case 513:
                    return;
                // 폴더 목록이 비어있다면 loading을 띄운다.
                case 101:
                    if (isFolderListEmpty() && !LoadingDialog.hasLoading()) {
                        setLoadingVisible(true);
                    }
                    break;
                case 105:
                    loadMenu();
                    setLoadingVisible(false);
                    return;
                case 515:
                case 520:
                    if (1 == syncModel.getSyncType()) {
                        setLoadingVisible(false);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * When the tree is empty, a loading indicator is shown first. It is the inline spinner if the
     * activity already has a list or there is no activity, and the full loading dialog otherwise.
     * A sync is requested only for an account id that AccountManager knows, and its messages go to
     * handleSyncMessage.
     */
    public void syncFolderList(long accountSeq) {
        if (isFolderListEmpty()) {
            if(mailActivity!=null) {
                if(mailActivity.hasList()) {
                    setLoadingVisible(true);
                } else {
                    LoadingDialog.showLoading(getActivity());
                }
            } else {
                setLoadingVisible(true);
            }
        }
        if (AccountManager.getInstance().getAccount(accountSeq) != null) {
            LogUtils.d(TAG, "menu folderlist sync:" + AccountManager.getInstance().getAccount(accountSeq).getDisplayName());
            MailSyncHandler.getInstance().requestFolderListSync(accountSeq, msg -> handleSyncMessage(msg));
        }
    }

    /**
     * Folder updates and history failures both rebuild the menu from the folder command. The
     * remaining sync callbacks are left empty.
     */
    @Override
    public void onFolderUpdated(SyncModel syncModel) {
        reloadMenu();
    }

    @Override
    public void onMessageUpdated() {
    }

    @Override
    public void onHistoryFail(SyncModel syncModel) {
        reloadMenu();
    }

    @Override
    public void onAuthFailed(SyncError.Code errorCode, SyncModel syncModel) {
    }

    @Override
    public void onMaintenanceError(SyncModel syncModel) {
    }

    @Override
    public void onEtc(int errorCode) {
    }

    /**
     * Called from setMenu with the freshly built tree after the adapter has been updated.
     */
    public interface OnMenuLoadListener {
        void onLoad(List<MenuTreeItem<SFolder>> result);
    }

    /**
     * FOLDER shows the folder tree and ACCOUNT shows the account list. changeMode keeps the two
     * lists' visibility in step with this value.
     */
    enum SideMenuMode {
        FOLDER, ACCOUNT;
    }

}
