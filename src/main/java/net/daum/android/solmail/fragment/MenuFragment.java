/*
 * Builds the side menu of the mail screen: an account header with a switcher popup, an expandable
 * folder list and a footer of recommended apps. onActivityCreated wires the views, the account
 * popup and the list click handlers, then loadMenu runs a FolderListCommand whose callback,
 * setMenu, has the subclass's makeFolders split the folders and fills three index-aligned groups.
 * Sync messages arrive through onMessageReceive and either toggle the loading view or reload the
 * folder list. Folder clicks go through goFolder to the host activity, which onAttach requires to
 * implement MailNavigator.
 */
package net.daum.android.solmail.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.daum.android.solmail.BaseFragment;
import net.daum.android.solmail.MailActivity;
import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.MailNavigator;
import net.daum.android.solmail.MailProperties;
import net.daum.android.solmail.R;
import net.daum.android.solmail.account.AccountManager;
import net.daum.android.solmail.adapter.MenuGroupListAdapter;
import net.daum.android.solmail.command.APIRecommendCommand;
import net.daum.android.solmail.command.EmptyFolderCommand;
import net.daum.android.solmail.command.FolderListCommand;
import net.daum.android.solmail.command.base.CommandCallback;
import net.daum.android.solmail.env.EnvManager;
import net.daum.android.solmail.imap.SyncModel;
import net.daum.android.solmail.listener.OnMessageListener;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.model.ApplicationType;
import net.daum.android.solmail.model.MenuGroup;
import net.daum.android.solmail.model.RecommendApp;
import net.daum.android.solmail.model.folder.SpamFolder;
import net.daum.android.solmail.model.folder.TrashFolder;
import net.daum.android.solmail.model.folder.base.OnMenuActionListener;
import net.daum.android.solmail.model.folder.base.SFolder;
import net.daum.android.solmail.sync.SyncWorker;
import net.daum.android.solmail.util.AccountUtils;
import net.daum.android.solmail.util.ActivityUtils;
import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.util.SStringUtils;
import net.daum.android.solmail.widget.AccountMenu;
import net.daum.android.solmail.widget.LoadingView;
import net.daum.android.solmail.widget.MailDialog;
import net.daum.android.sticker.StickerImageLoader;

/**
 * Abstract because each subclass decides in makeFolders which folders count as system folders and
 * which as local folders.
 */
public abstract class MenuFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, OnMessageListener, OnMenuActionListener, SyncWorker {

    static final String logTag = MenuFragment.class.getSimpleName();

    /**
     * The current account from AccountManager, read again on every onResume; an id of -1 is shown
     * as "ALL" in updateAccountInitial.
     */
    protected Account account;
    MailNavigator navigator;
    AccountMenu accountMenu;

    /**
     * menuGroups and folderGroups are index-aligned: the key in folderGroups is the position of
     * the matching group in menuGroups. Both lists are handed to the adapter once, so setMenu
     * clears and refills them in place and then notifies it.
     */
    private ArrayList<MenuGroup> menuGroups;
    private SparseArray<List<SFolder>> folderGroups;

    private ExpandableListView menuList;

    MenuGroupListAdapter adapter;
    private ImageButton configButton;
    private ImageButton addAccountButton;
    private TextView accountInitial;

    private View loadingWrap;
    private LoadingView loadingView;

    /**
     * Copy of the last non-empty folder list; an empty list makes onResume reload the menu and
     * makes syncStart show the loading view.
     */
    private List<SFolder> folders;
    /**
     * Filled by reloadAccounts; when it holds more than one account, the combined account is
     * inserted at index 0.
     */
    private ArrayList<Account> accounts;
    private TextView defaultAccountTitle;
    private ImageView defaultAccountArrow;

    /**
     * Created on the UI thread only when the multi-account guide is pending, so the background
     * polling thread can post back to the UI thread; postMultiAccountGuide clears it once the
     * guide is shown.
     */
    Handler handler;

    /**
     * Called at the end of every setMenu with the current folders.
     */
    private OnMenuLoadListener menuLoadListener;

    public interface OnMenuLoadListener {
        void onLoad(List<SFolder> folders);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            // The cast fails for any host that does not implement MailNavigator, and the exception
            // is rethrown with the activity named in its message.
            navigator = (MailNavigator) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement MailNavigator");
        }

    }

    @Override
    public void onDetach() {
        // Cleared so the fragment holds no reference to a detached activity; the navigator-based
        // handlers must not run after this point.
        navigator = null;
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.menu, null);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        View view = getView();
        loadingWrap = view.findViewById(R.id.menu_loading_wrap);
        loadingView = (LoadingView) view.findViewById(R.id.menu_loading);

        menuList = (ExpandableListView) getView().findViewById(R.id.menu_listview);

        configButton = (ImageButton) view.findViewById(R.id.menu_config_btn);
        addAccountButton = (ImageButton) view.findViewById(R.id.menu_add_account_btn);

        configButton.setOnClickListener(this);
        addAccountButton.setOnClickListener(this);

        accountInitial = (TextView) view.findViewById(R.id.photoframe_wrap);
        Typeface font1 = Typeface.createFromAsset(getResources().getAssets(), "Roboto-Light.ttf");
        accountInitial.setTypeface(font1);

        // Created before the account check so that getFolder, syncStart and onResume find non-null
        // lists even when no account exists.
        folders = new ArrayList<SFolder>();
        accounts = new ArrayList<Account>();
        account = AccountManager.getInstance().getAccount();

        // Without an account, no header, adapter or groups are set up; menuGroups stays null, so
        // any later setMenu call returns at once.
        if (account == null) {
            return;
        }

        updateAccountInitial();

        // 계정 정보가 있는 경우 펼치기/접기 UI를 적용합니다.
        View parent = getView();
        View wrapper = parent.findViewById(R.id.menu_list_account_wrap);
        wrapper.setVisibility(View.VISIBLE);
        defaultAccountTitle = (TextView) parent.findViewById(R.id.menu_default_account_title);

        updateAccountTitle();
        reloadAccounts();
        if (accounts != null) {
            int size = accounts.size();
            defaultAccountArrow = (ImageView) parent.findViewById(R.id.menu_default_account_arrow);
            defaultAccountArrow.setVisibility(View.VISIBLE);
            // The popup receives the header wrapper, the current account id, the shared accounts
            // list, these callbacks and the arrow, which it updates itself.
            accountMenu = new AccountMenu(getActivity(), wrapper, account.getId(), accounts, new AccountMenu.MenuWidgetClickListener() {
                @Override
                public void onClickAddAccount() {
                    onAddAccountClicked();
                }

                @Override
                public void onClickChange(Account account) {
                    changeDisplayAccount(account.getId());
                }

                @Override
                public void onClickSetting(Account account) {
                    ActivityUtils.openAccountSetting(getActivity(), account.getId());
                }

                @Override
                public void onDismiss() {
                    // Restores the collapsed arrow and the title colour, the same state as the
                    // close branch of the header click below, so both ways of closing the popup
                    // look alike.
                    Resources r = getResources();
                    // The two-argument getDrawable with a theme exists only from API 21; older
                    // releases use the one-argument form.
                    defaultAccountArrow.setImageDrawable(Build.VERSION.SDK_INT >= 21 ?
                            r.getDrawable(R.drawable.arrow_sidemenu_expand_toggle, null) :
                            r.getDrawable(R.drawable.arrow_sidemenu_expand_toggle));

                    defaultAccountTitle.setTextColor(r.getColor(R.color.side_menu_mailbox_selected_folder_text));
                }
            }, defaultAccountArrow);

            // Toggles the popup; the arrow icon and the title colour mirror whether it is open.
            wrapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Resources r = getResources();
                    if (accountMenu.isShowing()) {
                        accountMenu.dismiss();
                        defaultAccountArrow.setImageDrawable(Build.VERSION.SDK_INT >= 21 ?
                                r.getDrawable(R.drawable.arrow_sidemenu_expand_toggle, null) :
                                r.getDrawable(R.drawable.arrow_sidemenu_expand_toggle));

                        defaultAccountTitle.setTextColor(r.getColor(R.color.side_menu_mailbox_selected_folder_text));
                    } else {
                        accountMenu.show();
                        defaultAccountArrow.setImageDrawable(Build.VERSION.SDK_INT >= 21 ?
                                r.getDrawable(R.drawable.arrow_sidemenu_expand_toggle_close, null) :
                                r.getDrawable(R.drawable.arrow_sidemenu_expand_toggle_close));

                        defaultAccountTitle.setTextColor(r.getColor(R.color.side_menu_title_background));
                    }
                }
            });
            // accounts has more than one entry only when reloadAccounts found at least two real
            // accounts and added the combined one, so the guide is considered only with several
            // accounts, a non-combined current account, the first-time flag set and a MailActivity
            // host.
            if(size > 1 && !account.isCombined()
                    && EnvManager.getInstance().isFirstMultiAccount() && getActivity() instanceof MailActivity) {
                final MailActivity activity = (MailActivity)getActivity();

                // Guide layer 3 is flagged false in EnvManager before the menu is opened for the
                // guide.
                EnvManager.getInstance().setGuideLayer(3, false);
                activity.showMenu();

                if(activity.isMenuShowing()) {
                    // 메뉴가 닫힌 뒤 다중 계정 안내를 띄운다.
                    handler = new Handler();
                    // Polls every 100 ms until the menu is closed, then posts the guide, which
                    // waits another 100 ms.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            while (activity.isMenuShowing()) {
                                try {
                                    Thread.sleep(100);
                                } catch (InterruptedException e) {
                                }
                            }
                            postMultiAccountGuide(activity);
                        }
                    }).start();
                }
            }
        }

        menuGroups = new ArrayList<MenuGroup>();
        folderGroups = new SparseArray<List<SFolder>>();

        adapter = new MenuGroupListAdapter(getActivity(), menuGroups, folderGroups);
        adapter.setOnMenuActionListener(this);

        ExpandableListView menuListView = menuList;
        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        final ViewGroup footer = (ViewGroup)layoutInflater.inflate(R.layout.recommend_apps, null, false);
        // 259200000 ms is 72 × 3600 × 1000, the 72 hours in the comment. The cached list is used
        // only when it is younger than that and the file exists; otherwise it is fetched from the
        // API.
        if(System.currentTimeMillis() - EnvManager.getInstance().getLastRecommendUpdateTime() < 259200000  // 72 시간
        && getContext().getFileStreamPath("recommend_list.dat").exists()) {
            addRecommendApps(footer, loadRecommendList());
        } else {
            new APIRecommendCommand(getContext()).setCallback(new CommandCallback() {
                @Override
                public void success(Object result) {
                    // An empty or null result shows the built-in list and is not saved, so the
                    // timestamp stays old and the next creation of the menu fetches again.
                    List<RecommendApp> resultArray = (List) result;
                    if (resultArray == null || resultArray.size() == 0) {
                        resultArray = addTestData();
                    } else {
                        saveRecommendList(resultArray);
                    }
                    addRecommendApps(footer, resultArray);
                }
            }).execute(MenuFragment.this);
        }
        // The footer is attached before setAdapter, and its items appear later whenever the cache
        // read or the API callback finishes.
        menuListView.addFooterView(footer);
        menuList.setAdapter(adapter);
        menuList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Only clickable groups are handled here. Returning true stops the default expand
                // and collapse; returning false leaves it to the list.
                if (adapter.getGroup(groupPosition).isClickable()) {
                    // 시스템 그룹 선택
                    // 폴더선택
                    int groupListPosition = groupPosition + 1;       // header 가 추가됨
                    SFolder folder = (SFolder) adapter.getChild(groupListPosition, 0);
                    if (folder != null) {
                        goFolder(folder);
                        sendClick(stripNonWordChars(folder.getName()));
                    } else {
                        adapter.toggleGroup(groupPosition);
                    }
                    // Runs after both navigation and toggling.
                    navigator.checkPin();
                    return true;
                }

                return false;
            }
        });

        menuList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // A null child, for example a header row, falls through to false so that the
                // list's default handling applies.
                SFolder folder = (SFolder) adapter.getChild(groupPosition, childPosition);

                if (folder != null) {
                    goFolder(folder);
                    sendClick(stripNonWordChars(folder.getName()));
                    navigator.checkPin();
                    return true;
                }

                return false;
            }
        });

        if (account != null) {
            loadMenu();
        }
    }

    // 클릭 통계용 이름에서 영문/숫자/밑줄 외 문자를 제거한다.
    private static String stripNonWordChars(String name) {
        // "\W" without flags removes every character outside ASCII letters, digits and underscore,
        // so "Sent Mail!" becomes "SentMail" and a name written only in Korean becomes an empty
        // string.
        return name.replaceAll("\\W", "");
    }

    /**
     * The chosen id is stored as the default display account before going home, so the rebuilt
     * screens open with that account.
     */
    private void changeDisplayAccount(long accountId) {
        EnvManager.getInstance().setDefaultDisplayAccountID(accountId);
        accountMenu.dismiss();
        ActivityUtils.goHome(getActivity(), null, false);
    }

    private void postMultiAccountGuide(final MailActivity activity) {
        // Runs on the UI thread through the handler made in onActivityCreated, 100 ms after the
        // menu has closed.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                activity.getLayers().makeGuideLayer(3);
                handler = null;
            }
        }, 100L);
    }

    private void addRecommendApps(ViewGroup parent, List<RecommendApp> appList) {

        // getActivity is null when a command callback arrives after the fragment has been
        // detached, so nothing is inflated then.
        if(parent == null || appList == null || getActivity() == null) {
            return;
        }

        // The wrapper is made visible whenever a non-null list arrives, even an empty one.
        View wrapper = parent.findViewById(R.id.recommend_wrap);
        if(wrapper != null) {
            wrapper.setVisibility(View.VISIBLE);
        }

        for(final RecommendApp item : appList) {
            LayoutInflater inflater = (LayoutInflater) getActivity().getLayoutInflater();
            View view = inflater.inflate(R.layout.recommend_apps_item, null, false);
            View arrow = view.findViewById(R.id.arrow);

            // The arrow is shown only for items that isWeb marks.
            if (item.isWeb()) {
                arrow.setVisibility(View.VISIBLE);
            } else {
                arrow.setVisibility(View.GONE);
            }

            ImageView icon = (ImageView) view.findViewById(R.id.other_apps_item_icon);
            StickerImageLoader.getInstance().displayImage(item.getThumb(), icon, DisplayImageOptions.createSimple());

            TextView title = (TextView) view.findViewById(R.id.other_apps_item_title);

            // The title starts as "UNKNOWN", is replaced by the "en" entry and then by the entry
            // for the app language. With language "ja" and the map {en=Mail, ko=메일}, the "ja" key
            // is missing, so "Mail" is shown.
            String language = MailApplication.getInstance().getAppLocale().getLanguage();
            String titleText = "UNKNOWN";

            if(item.getTextMap() != null && item.getTextMap().containsKey("en")) {
                titleText = item.getTextMap().get("en");
            }

            if(item.getTextMap() != null && item.getTextMap().containsKey(language)) {
                titleText = item.getTextMap().get(language);
            }

            title.setText(titleText);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hands the item, the store URL string and the root view to ActivityUtils,
                    // then logs the click under the stripped item name.
                    ActivityUtils.startApplication(getActivity(), item, getString(R.string.play_store_url_for_daum), MenuFragment.this.getView());
                    sendClick(stripNonWordChars(item.getName()));
                }
            });
            parent.addView(view);
        }
    }


    /**
     * Reads the arguments as key/value pairs: ("en", "A", "ko", "B") gives ceil(4/2) = 2 passes
     * and the map {en=A, ko=B}.
     */
    private static Map<String, String> buildTextMap(String ... i18n) {

        Map<String, String> result = new HashMap<String, String>();

        for(int x=0; x<Math.ceil((double) i18n.length / 2); x ++) {
            result.put(i18n[x*2], i18n[x*2 + 1]);
        }

        return result;
    }

    /**
     * The built-in list depends on the application type: three entries for DAUM, one for SOL and
     * none for any other type.
     */
    private static List<RecommendApp> addTestData() {

        List<RecommendApp> list = new ArrayList<RecommendApp>();

        if (ApplicationType.DAUM.equals(MailProperties.getApplicationType())) {
            list.add(new RecommendApp("http://i1.daumcdn.net/mimg/solmail/app_icon/menu_ico_app_daum.png", buildTextMap("en", "Daum", "ko", "다음"), "", "net.daum.android.daum", "daumapps://", false));
            list.add(new RecommendApp("http://i1.daumcdn.net/mimg/solmail/app_icon/menu_ico_app_solcalendar.png", buildTextMap("en", "SolCalendar", "ko", "솔캘린더"), "", "net.daum.android.solcalendar", "solcal://", false));
            list.add(new RecommendApp("http://i1.daumcdn.net/mimg/solmail/app_icon/menu_ico_app_more.png", buildTextMap("en", "More", "ko", "더보기"), "http://m.daum.net/site.daum?tab=app", "", "", false));
        } else if (ApplicationType.SOL.equals(MailProperties.getApplicationType())) {
            list.add(new RecommendApp("http://i1.daumcdn.net/mimg/solmail/app_icon/menu_ico_app_solcalendar.png", buildTextMap("en", "SolCalendar", "ko", "솔캘린더"), "", "net.daum.android.solcalendar", "solcal://", false));
        }
        return list;
    }

    /**
     * Returns null when reading fails, and addRecommendApps ignores a null list, so the footer
     * stays empty.
     */
    private List<RecommendApp> loadRecommendList() {

        List<RecommendApp> resultArray = null;
        ObjectInputStream ois = null;
        FileInputStream fin = null;
        try {
            fin = getContext().openFileInput("recommend_list.dat");
            ois = new ObjectInputStream(fin);
            resultArray = (List<RecommendApp>) ois.readObject();
        } catch(Exception e) {
            LogUtils.w(logTag, "Fail to restore recommend list!!", e);
            // InvalidClassException means the stored serialized form no longer matches the current
            // class. Deleting the file makes the exists() check fail next time, so the list is
            // fetched from the API again.
            if(e instanceof InvalidClassException) {
                getContext().deleteFile("recommend_list.dat");
            }
        } finally {
            // Each close is wrapped separately, and the Throwable catch also covers a stream that
            // was never opened.
            try {
                ois.close();
            } catch (Throwable ign) {
            }

            try {
                fin.close();
            } catch (Throwable ign) {
            }
        }

        return resultArray;
    }

    private void saveRecommendList(List<RecommendApp> appList) {
        FileOutputStream fout = null;
        ObjectOutputStream oos = null;
        try {
            // MODE_PRIVATE replaces any earlier file. The timestamp is written only after
            // writeObject succeeds, so a failed save does not extend the 72-hour window.
            fout = getContext().openFileOutput("recommend_list.dat", Context.MODE_PRIVATE);
            oos = new ObjectOutputStream(fout);
            oos.writeObject(appList);
            EnvManager.getInstance().setLastRecommendUpdateTime(System.currentTimeMillis());
        } catch (Exception e) {
            LogUtils.w(logTag, "Fail to save recommend list!!", e);
        } finally {
            if (oos != null) {
                try {
                    oos.close();
                } catch (Throwable ign) {
                }
            }

            if (fout != null) {
                try {
                    fout.close();
                } catch (Throwable ign) {
                }
            }
        }
    }

    @Override
    public void onClick(final View v) {
        // Both header buttons share this handler, and each click is logged under a fixed name
        // before the action runs.
        switch (v.getId()) {
            case R.id.menu_config_btn:
                sendClick("setting");
                ActivityUtils.openSetting(getActivity());
                break;
            case R.id.menu_add_account_btn:
                sendClick("addaccount");
                onAddAccountClicked();
                break;
        }
    }

    /**
     * Linear search by exact name over the last loaded folders; returns null before the first load
     * or when no name matches.
     */
    public SFolder getFolder(String folderName) {
        if (folders != null) {
            for (SFolder folder : folders) {
                if (folderName.equals(folder.getName())) {
                    return folder;
                }
            }
        }
        return null;
    }

    final void updateAccountInitial() {
        if (accountInitial == null || account == null) {
            return;
        }

        String first = "";
        if (account.getId() == -1) {
            first = "ALL";
            accountInitial.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (float) 20);
        } else {
            try {
                String email = account.getEmail();
                String domain = email.split("@")[1];
                first = String.valueOf(domain.charAt(0));

                accountInitial.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (float) 32);
            } catch (Throwable ign) {
            }
        }

        accountInitial.setText(String.valueOf(first).toUpperCase(Locale.ENGLISH));
        accountInitial.setBackgroundResource(account.getColorFrameRes());
    }


    /**
     * Accounts are refreshed first so that the popup list and the folder list are rebuilt in the
     * same call.
     */
    public void reloadMenu() {
        refreshAccounts();
        loadMenu();
    }

    /**
     * Asynchronous: the menu changes only when the command's success callback passes its list to
     * setMenu.
     */
    protected void loadMenu() {
        new FolderListCommand(getContext())
                .setCallback(new CommandCallback() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void success(Object result) {
                        List<SFolder> resultArray = (List) result;
                        setMenu(resultArray);
                    }
                })
                .execute(this);
    }

    /**
     * The subclass fills systemFolders and localFolders from result; setMenu shows them as the
     * children of groups 0 and 2.
     */
    protected abstract void makeFolders(List<SFolder> result, ArrayList<SFolder> systemFolders, ArrayList<SFolder> localFolders);

    final void onAddAccountClicked() {
        // A size of -1 shows an error toast; fewer than 10 accounts opens the account presets; 10
        // or more shows a dialog naming the limit of 10.
        int size = AccountManager.getInstance().size();
        if (size == -1) {
            toast(R.string.error_temp);
        } else if (size < 10) {
            ActivityUtils.goAccountPresetsList(getActivity());
        } else {
            dialog = new MailDialog.Builder(getActivity())
                    .setTitle(R.string.notice)
                    .setMessage(getString(R.string.account_limit_max_format, 10))
                    .setPositiveButton()
                    .create();
            dialog.show();
        }
    }

    @SuppressWarnings("unchecked")
    protected void setMenu(List<SFolder> resultArray) {
        // Guards against callbacks that arrive after detach, and against the case where no account
        // was present in onActivityCreated.
        if (!isAdded() || menuGroups == null) {
            return;
        }

        setLoading(false);

        menuGroups.clear();
        folderGroups.clear();
        // A null or empty result leaves no groups, but folders keeps its old content, so the
        // listener below still receives the previous folder list.
        if (resultArray != null && resultArray.size() > 0) {
            // 폴더 홀드
            folders.clear();
            folders.addAll(resultArray);
            ArrayList<SFolder> localFolders = new ArrayList<SFolder>();
            ArrayList<SFolder> systemFolders = new ArrayList<SFolder>();

            makeFolders(resultArray, systemFolders, localFolders);

            // Each put runs before the matching add, so every key equals its group index: 0 holds
            // the system folders under "System header", 1 the full list under the sync-folder
            // title, and 2 the local folders under "System footer".
            folderGroups.put(menuGroups.size(), systemFolders);
            // 폴더 목록 그룹 입력
            menuGroups.add(new MenuGroup("System header", false, false, true));
            folderGroups.put(menuGroups.size(), resultArray);

            boolean open = EnvManager.getInstance().isFolderOpen();
            // The middle group is clickable only when the result is non-empty, which is always
            // true in this branch, and its open state comes from EnvManager.
            menuGroups.add(new MenuGroup(getResources().getString(R.string.setting_account_sync_folder_itme), resultArray.size() > 0, true, open));
            folderGroups.put(menuGroups.size(), localFolders);

            // footer
            menuGroups.add(new MenuGroup("System footer", false, false, true));
        }

        // Expands only the groups flagged open; groups whose flag is false are not collapsed here.
        int i = 0;
        for (MenuGroup item : menuGroups) {
            if (item.isOpen()) {
                menuList.expandGroup(i);
            }
            i++;
        }

        adapter.notifyDataSetChanged();
        if (getOnMenuLoadListener() != null) {
            getOnMenuLoadListener().onLoad(folders);
        }
    }

    public void setOnMenuLoadListener(OnMenuLoadListener menuLoadListener) {
        this.menuLoadListener = menuLoadListener;
    }

    public OnMenuLoadListener getOnMenuLoadListener() {
        return menuLoadListener;
    }

    /**
     * The title and message both carry the folder's display name; the dialog is stored in the
     * inherited field and shown through showDialog.
     */
    protected void confirmEmptyFolder(final SFolder folder) {
        String folderName = folder.getDisplayName();
        String title = getString(R.string.folder_message_clear_title_format, folderName);
        String message = SStringUtils.getTemplateMessage(getContext(), R.string.folder_message_clear_message_template, folderName).toString();

        dialog = new MailDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setDefaultButton()
                .setOnButtonClickListener(new MailDialog.OnButtonClickListener() {
                    @Override
                    public void onClick(Dialog dialog, int index) {
                        // Only the positive button empties the folder; any other button just
                        // closes the dialog.
                        if (index == Dialog.BUTTON_POSITIVE) {
                            emptyFolder(folder);
                        }
                    }
                })
                .create();
        showDialog();
    }

    private void emptyFolder(SFolder folder) {
        new EmptyFolderCommand(getContext())
                .setParams(folder)
                .setCallback(new CommandCallback() {
                    @Override
                    public void success(Object result) {
                        // The command's result is the emptied folder, cast back to SFolder for the
                        // follow-up.
                        onFolderEmptied((SFolder) result);
                    }
                }).execute(this);
    }

    private void onFolderEmptied(SFolder folder) {
        // Only trash and spam folders get a toast, but every emptied folder makes the menu and the
        // message list reload.
        if (folder instanceof TrashFolder) {
            toast(R.string.menu_empty_trash);
        } else if (folder instanceof SpamFolder) {
            toast(R.string.menu_empty_spam);
        }
        navigator.reloadMenu(true, true);
        navigator.reloadMessageList(true, true, folder);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Used for plain list views, where each item of the adapter is an SFolder.
        SFolder folder = (SFolder) adapterView.getItemAtPosition(position);
        goFolder(folder);
    }

    protected void goFolder(SFolder folder) {
        navigator.goFolder(folder);

        // The content pane is shown 100 ms after navigation, and only if the fragment is still
        // attached to a MailActivity.
        getView().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAdded() && getActivity() instanceof MailActivity) {
                    ((MailActivity) getActivity()).showContent();
                }
            }
        }, 100);
    }


    @Override
    public void syncStart(final SyncModel syncModel) {
        // The spinner appears only when there is nothing to show yet; an existing list stays
        // visible during a sync.
        if (folders.size() == 0) {
            setLoading(true);
        }
    }

    @Override
    public void syncUpdate(SyncModel syncModel) {
    }

    @Override
    public void syncSuccess(SyncModel syncModel) {
        // The folder list is reloaded, and the loading view is hidden at once rather than when the
        // reload finishes.
        loadMenu();
        syncFinish(syncModel);
    }

    @Override
    public void syncFinish(SyncModel syncModel) {
        setLoading(false);
    }

    @Override
    public void syncFail(SyncModel syncModel) {
        syncFinish(syncModel);
    }

    @Override
    public void syncCancel(SyncModel syncModel) {
        setLoading(false);

    }

    @Override
    public void syncTotalCount(SyncModel syncModel) {
    }

    @Override
    public void onMessageReceive(Message msg) {
        // Codes 101, 102 and 103, and 105 start, update and finish a sync, and 104 is ignored. The
        // failure codes and 520 act only when the model's sync type is 1; all other codes are
        // ignored.
        SyncModel model = SyncModel.getInstance(msg.getData());

        LogUtils.v(logTag, MenuFragment.class.getSimpleName() + ":" + msg.what);
        switch (msg.what) {
            case 101: {
                syncStart(model);
                break;
            }
            case 102:
            case 103:
                syncUpdate(model);
                break;
            case 104:
                break;
            case 105:
                syncSuccess(model);
                break;
            case 515:
            case 516:
            case 518:
            case 519:
            case 521:
                if (1 == SyncModel.getInstance(msg.getData()).getSyncType()) {
                    syncFail(model);
                }
                break;
            case 520:
                if (1 == SyncModel.getInstance(msg.getData()).getSyncType()) {
                    syncCancel(model);
                }
                break;
            default:

        }
    }

    /**
     * The animation is stopped before it is started so that it always starts from a stopped state.
     */
    private void setLoading(boolean enabled) {
        if (enabled) {
            menuList.setVisibility(View.GONE);
            loadingView.stopAnimation();
            loadingWrap.setVisibility(View.VISIBLE);
            loadingView.startAnimation();
        } else {
            menuList.setVisibility(View.VISIBLE);
            loadingWrap.setVisibility(View.GONE);
            loadingView.stopAnimation();
        }
    }

    /**
     * A null or empty result from the manager leaves the previous list as it was. With more than
     * one account, the combined account goes to index 0 so the popup lists it first.
     */
    private void reloadAccounts() {
        ArrayList<Account> loadAccounts = AccountManager.getInstance().getAccounts();
        if (loadAccounts != null && loadAccounts.size() > 0) {
            accounts.clear();
            accounts.addAll(loadAccounts);
        }

        if (accounts.size() > 1) {
            accounts.add(0, AccountManager.getInstance().getCombinedAccount());
        }
    }

    private void updateAccountTitle() {
        String title = account.getDisplayName();
        String email = account.getEmail();

        // 기본 이름과 이메일 주소가 같을 경우 이메일의 @을 기준으로 개행 한다.
        if (!account.isCombined() && email.trim().equals(title.trim())) {
            try {
                String[] split = title.split("@");
                title = split[0] + "\r\n@" + split[1];
            } catch (Exception ignore) {

            }
        }

        // 다음 합체 아이디이고 접미사가 없으면 도메인을 붙여준다.
        if (AccountUtils.isDaumPlusId(title)) {
            title = AccountUtils.getDaumPlusName(title) + (AccountUtils.hasSuffix(title) ? "" : "\r\n@company.example");
        }

        // 스트링 설정.
        defaultAccountTitle.setText(title);
    }

    /**
     * Does nothing before the popup exists, which is the case when there was no account at
     * creation time.
     */
    private void refreshAccounts() {
        if (accountMenu != null) {
            reloadAccounts();
            accountMenu.onChange();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The popup is told about the new orientation so it can adjust its layout.
        if (accountMenu != null) {
            accountMenu.changeOrientation();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Read again here so that an account switched elsewhere shows up in the header when the
        // menu returns.
        account = AccountManager.getInstance().getAccount();
        if (account != null) {
            if (defaultAccountTitle != null) {
                updateAccountTitle();
            }
            refreshAccounts();
            updateAccountInitial();
        }

        // A full reload runs only while the folder list is still empty, for example after an
        // earlier load or sync that returned nothing.
        if (isResumed()) {
            if (folders.size() == 0) {
                reloadMenu();
            }
        }
    }

    public Account getAccount() {
        return account;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Closes an open popup so that it does not stay on screen while the fragment is paused.
        if (accountMenu != null && accountMenu.isShowing()) {
            accountMenu.dismiss();
        }
    }
}
