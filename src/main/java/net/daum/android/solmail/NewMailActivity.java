/*
 * Runs the main mail screen: a drawer side menu, a message-list fragment and, on tablets, a read
 * pane shown beside the list or in place of it. onCreate and onNewIntent first make sure an
 * account exists (otherwise they redirect to the start screen) and resolve a starting folder from
 * a view-intent URI or saved state. Once the window is attached, setTransparentStatusBar builds
 * the list fragment and the drawer; the side menu is created later, and its load callback fills in
 * a missing list and starts a folder sync. The list fragment reports selections, scrolls and
 * toolbar changes back through the ListActionListener callbacks, which drive the read pane, the
 * write button and the scroll shadow through the shared fields currentFolder, currentMessage,
 * listFragment and readFragment. Startup notices (maintenance, app info, permissions, push
 * settings, data saver) all store their dialog in the one inherited dialog field, so each check
 * can skip itself while another dialog is showing.
 */
package net.daum.android.solmail;

import android.Manifest;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

import net.daum.android.solmail.account.AccountManager;
import net.daum.android.solmail.activity.BaseSyncFragmentActivity;
import net.daum.android.solmail.activity.read.EmptyFragment;
import net.daum.android.solmail.activity.read.MessageSimpleInfo;
import net.daum.android.solmail.activity.read.ReadBaseFragment;
import net.daum.android.solmail.activity.read.ReadBaseFragmentContainer;
import net.daum.android.solmail.adapter.NewPopupListAdapter;
import net.daum.android.solmail.anim.TransitionInfo;
import net.daum.android.solmail.blur.BlurManager;
import net.daum.android.solmail.command.CheckAppInfoCommand;
import net.daum.android.solmail.command.auth.DaumLogin;
import net.daum.android.solmail.command.runnable.CleanupFolderDB;
import net.daum.android.solmail.db.FolderDAO;
import net.daum.android.solmail.db.MessageDAO;
import net.daum.android.solmail.dialog.adapter.PushSettingEventDialog;
import net.daum.android.solmail.env.EnvManager;
import net.daum.android.solmail.factory.ListFragmentFactory;
import net.daum.android.solmail.factory.SFolderFactory;
import net.daum.android.solmail.factory.SideMenuFactory;
import net.daum.android.solmail.fragment.SideMenuFragment;
import net.daum.android.solmail.fragment.messagelist.base.NewBaseMessageListFragment;
import net.daum.android.solmail.log.TrackedLogManager;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.model.MailServiceProvider;
import net.daum.android.solmail.model.SMessage;
import net.daum.android.solmail.model.appinfo.AppInfo;
import net.daum.android.solmail.model.appinfo.Maintenance;
import net.daum.android.solmail.model.daum.DaumSentNotiMessage;
import net.daum.android.solmail.model.folder.base.SFolder;
import net.daum.android.solmail.push.PushManager;
import net.daum.android.solmail.sync.imap.SyncModel;
import net.daum.android.solmail.uiSync.DetectRestrictedBackgroundData;
import net.daum.android.solmail.uiSync.MailSyncHandler;
import net.daum.android.solmail.uiSync.SyncError;
import net.daum.android.solmail.uiSync.manager.UISyncManager;
import net.daum.android.solmail.util.AccessibilityUtil;
import net.daum.android.solmail.util.ActivityUtils;
import net.daum.android.solmail.util.AnimUtils;
import net.daum.android.solmail.util.DeviceUniqueIdGenerator;
import net.daum.android.solmail.util.ExpireValidator;
import net.daum.android.solmail.util.FileLogUtil;
import net.daum.android.solmail.util.ListUtils;
import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.util.MailThreadPool;
import net.daum.android.solmail.util.MessageUtils;
import net.daum.android.solmail.util.PreferenceUtils;
import net.daum.android.solmail.util.SFolderUtils;
import net.daum.android.solmail.util.SStringUtils;
import net.daum.android.solmail.util.SchemeActorRequest;
import net.daum.android.solmail.widget.LoadingDialog;
import net.daum.android.solmail.widget.MailSnackbar;
import net.daum.android.solmail.widget.NewMailDialog;
import net.daum.mf.common.BuildSettings;

import org.apache.commons.lang.StringUtils;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Registers itself as the drawer listener to blur and shrink the content while the menu opens,
 * exposes its read pane to read fragments, and receives selection and scroll events from the
 * message list.
 */
public class NewMailActivity extends BaseSyncFragmentActivity
        implements DrawerLayout.DrawerListener, ReadBaseFragmentContainer, NewBaseMessageListFragment.ListActionListener {

    @BindView(R.id.anchor_view)
    View anchor;
    @BindView(R.id.list_fragment_container)
    ViewGroup listFragmentContainer;
    @BindView(R.id.read_fragment_container)
    ViewGroup readFragmentContainer;
    @BindView(R.id.search_btn)
    ImageButton searchBtn;
    @BindView(R.id.menu_shadow)
    View menuDrawerShadow;
    @BindView(R.id.menu_drawer_layout)
    DrawerLayout menuDrawer;
    @BindView(R.id.menu_frame)
    FrameLayout menuDrawerContent;
    @BindView(R.id.content_wrap)
    View menuContentWrap;
    @BindView(R.id.menu_layout)
    LinearLayout menuLayout;
    @BindView(R.id.scroll_shadow_layout)
    LinearLayout scrollShadow;
    @BindView(R.id.floating_write_button)
    View writeFab;
    @BindView(R.id.floating_write_button_layout)
    View writeFabLayout;
    /**
     * Found lazily in onDrawerStateChanged and given the blurred list snapshot; onDrawerClosed
     * only clears its background colour.
     */
    private ImageView blurLayer;
    Unbinder unbinder;
    private static final String logTag2 = "NewMailActivity";

    /**
     * Static so that the static scaleContentForDrawer can read it; it is reassigned from the
     * is_table_view resource in every onCreate, so it reflects the most recently created instance.
     */
    public static boolean isTabletView = false;

    /**
     * Cached in onCreate and onConfigurationChanged; only ORIENTATION_PORTRAIT makes the tablet
     * read pane replace the list, and any other value keeps both panes visible.
     */
    private int orientation;
    /**
     * Null until goFolder first runs and again after onNewIntent tears it down; several callbacks
     * (onChangeReadStatus, showBlurredBackground) use it without a null check.
     */
    private NewBaseMessageListFragment listFragment;
    private ReadBaseFragment readFragment;
    /**
     * Null means the account's default folder; getCurrentFolder and ensureListFragment apply that
     * fallback.
     */
    private SFolder currentFolder;
    /**
     * Non-null while a tablet read pane shows a message; updateLayoutForOrientation uses it to
     * decide which pane a portrait tablet shows.
     */
    private SMessage currentMessage;
    private Account account;
    /**
     * Set by onActivityResult for the read and compose request codes and consumed once by
     * onResume, which calls syncLocalDB.
     */
    private boolean needsSync;
    /**
     * Becomes true on the first setTransparentStatusBar call, so initAfterAttach and
     * onActivityResult run that setup at most once per instance.
     */
    private boolean initialized;
    /**
     * Cleared in onNewIntent so the next onMenuLoaded asks the side menu to sync the folder list
     * again.
     */
    private boolean folderListSynced;
    /**
     * Passed to syncLocalDB as 1 for true and 0 for false, and reset right after each use.
     */
    boolean readDeleted;
    /**
     * Remembered by onScroll so that onToolbarChanged can bring the scroll shadow back after
     * leaving edit mode.
     */
    private boolean listScrolled = false;
    private SideMenuFragment sideMenu;
    FrameLayout contentFrame;

    /**
     * Captured the first time the drawer starts dragging or settling, then reused as the width for
     * every scaleContentForDrawer call.
     */
    int contentWidth;
    int contentHeight;
    /**
     * Starts at 0, so the first back press always gives an interval far above five seconds and
     * only arms the exit.
     */
    private long lastBackPressTime = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be inflated before ButterKnife binds the annotated views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mail);

        unbinder = ButterKnife.bind(this);
        ButterKnife.setDebug(true);

        // reverseTransition also loads the account field; if no account exists it has already
        // started the start screen and finished, so nothing below may run.
        if (!reverseTransition()) {
            return;
        }

        // Marks the app as foreground before any list or sync work starts.
        MailApplication.getInstance().setBackground(false);
        MailApplication.getInstance().getMailServiceConnector().doBindService();
        // A folder from a view-intent URI wins; the folder saved before recreation is restored
        // only when the intent was not handled.
        if (!handleByScheme(getIntent())) {
            if (savedInstanceState != null) {
                if (savedInstanceState.containsKey("folder")) {
                    currentFolder = (SFolder) savedInstanceState.getSerializable("folder");
                }
            }
        }

        // Folder table cleanup runs on the shared mail thread pool so it does not block creation.
        MailThreadPool.getPool().execute(new CleanupFolderDB(this));

        // Read from resources so the value follows the configuration qualifiers of the current
        // screen.
        isTabletView = getResources().getBoolean(R.bool.is_table_view);
        orientation = getResources().getConfiguration().orientation;

        menuDrawer.setBackgroundColor(Color.WHITE);
        menuDrawer.setScrimColor(ResourcesCompat.getColor(getResources(), R.color.sidemenu_content_bg, null));
        menuDrawerShadow.setBackgroundColor(Color.TRANSPARENT);
        writeFab.setOnClickListener(v -> {
            TrackedLogManager.sendFirstEvent(NewMailActivity.this, TrackedLogManager.FirstEventCategory.WRITE);
            ActivityUtils.write(NewMailActivity.this);
            sendClick("write");

        });

        // With a password lock the maintenance and app-info checks are postponed; needsAppCheck
        // makes the next onRestart run them once.
        if (!EnvManager.getInstance().usePassword()) {
            checkMaintenanceThen(this::checkAppInfoOnCreate);
        } else {
            needsAppCheck = true;
        }

        // Needs isTabletView and orientation, so it must come after both are read.
        this.updateLayoutForOrientation();

        // Runtime permission statuses exist only from API 23; below that, the startup warnings run
        // straight away.
        if (Build.VERSION.SDK_INT >= 23) {
            permissionResults.clear();
            permissionResults.put(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE));
            permissionResults.put(Manifest.permission.READ_CONTACTS,
                    ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS));
            permissionResults.put(Manifest.permission.READ_PHONE_STATE,
                    ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE));
            boolean alarmShown = PreferenceUtils.getBooleanSharedPreference(getApplicationContext(), "permission_alarm_shown", false);
            // The permission popup appears at most once per install, because
            // onPermissionDialogButton stores the permission_alarm_shown flag; while it shows,
            // checkStartupWarnings is postponed until a button is pressed or the popup is
            // cancelled.
            if (permissionResults.values().contains(PackageManager.PERMISSION_DENIED) && !alarmShown) {
                String storage = "\u2022 " + getString(R.string.permission_storage);
                String contacts = "\u2022 " + getString(R.string.permission_contact);
                String phone = "\u2022 " + getString(R.string.permission_phone);
                dialog = new NewMailDialog.Builder(this).setPositiveButton()
                        .setNegativeButton(R.string.setting_title)
                        .setOnButtonClickListener(this::onPermissionDialogButton)
                        .setOnCancelListener(this::onPermissionDialogCancel)
                        .setMessageGravity(Gravity.LEFT).createPermissionPopup(
                                storage + "\n" +
                                contacts + "\n" +
                                phone);
                dialog.show();
            } else {
                checkStartupWarnings();
            }
        } else {
            checkStartupWarnings();
        }

        // Checks the login state of the account that reverseTransition just loaded.
        DaumLogin.checkLogOut(this, account);
    }

    /**
     * In list edit mode every one of the three buttons, including menu and search, is forwarded to
     * the list fragment instead of doing its own action.
     */
    @OnClick({R.id.menu_btn, R.id.edit_btn, R.id.search_btn})
    public void clickHandler(View view) {
        if (ListUtils.isListEditMode()) {
            forwardClickToList(view);
            return;
        }
        switch (view.getId()) {
            case R.id.menu_btn:
                TrackedLogManager.sendFirstEvent(NewMailActivity.this, TrackedLogManager.FirstEventCategory.MENU);
                showMenu();
                // Set after showMenu so that onDrawerOpened logs the opening as a click rather
                // than a swipe and then clears the flag.
                menuClicked = true;
                break;
            case R.id.edit_btn:
                TrackedLogManager.sendFirstEvent(NewMailActivity.this, TrackedLogManager.FirstEventCategory.EDIT);
                forwardClickToList(view);
                break;
            case R.id.search_btn:
                TrackedLogManager.sendFirstEvent(NewMailActivity.this, TrackedLogManager.FirstEventCategory.SEARCH);
                ActivityUtils.search(this);
                sendClick("search");

        }
    }

    /**
     * Set in onCreate when a password is in use and cleared on the first onRestart that sees it,
     * so the deferred app check runs only once.
     */
    private boolean needsAppCheck = false;

    private void checkAppInfoOnCreate() {
        // Any dialog the command shows is stored through the callback, so later checks that look
        // at dialog.isShowing() see it.
        new CheckAppInfoCommand(this, dialog -> setStartupDialog(dialog)).execute();
    }

    private void setStartupDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Kept so onStart does not open a second Play services dialog on top of one still showing; the
     * dismiss listener sets it back to null.
     */
    Dialog playServicesDialog = null;

    @Override
    protected void onRestart() {
        // The startup warnings run again every time the activity returns from being stopped.
        super.onRestart();
        checkStartupWarnings();
        if (MailApplication.getInstance().isBackground()) {
            DaumLogin.checkLogOut(this, account);
        }
        if (needsAppCheck) {
            needsAppCheck = false;
            checkMaintenanceThen(this::checkAppInfoOnRestart);
        }
    }

    private void setRestartDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    private void checkAppInfoOnRestart() {
        new CheckAppInfoCommand(this, dialog -> setRestartDialog(dialog)).execute();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The broadcast is limited to this app's package, so only its own receivers of the account
        // finish action get it.
        sendBroadcast(new Intent("net.daum.android.solmail.activity.account.finish").setPackage(MailApplication.getInstance().getPackageName()));

        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        // Only a missing, outdated or disabled Play services install, and only one the user can
        // resolve, produces the error dialog (request code 1).
        if (result == ConnectionResult.SERVICE_MISSING ||
                result == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED ||
                result == ConnectionResult.SERVICE_DISABLED) {
            if (googleAPI.isUserResolvableError(result)) {
                if (playServicesDialog == null || !playServicesDialog.isShowing()) {
                    playServicesDialog = googleAPI.getErrorDialog(this, result, 1);
                    if (playServicesDialog != null) {
                        playServicesDialog.show();
                        playServicesDialog.setOnDismissListener(this::onPlayServicesDialogDismissed);
                    }
                }
            }
        }
        if (AccessibilityUtil.isTouchExploreEnable(this)) {
            AccessibilityUtil.setFocus(findViewById(R.id.menu_btn));
        }

        // The push-setting event dialog is offered only when no other startup dialog is showing.
        if (dialog == null || !dialog.isShowing()) {
            dialog = PushSettingEventDialog.show(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!reverseTransition()) {
            return;
        }
        // Refresh priority: pending list changes rebuild the whole list; otherwise, without an
        // orientation change, a pending sync or a list whose folder class matches the
        // application's empty-folder class resyncs from the local DB; otherwise coming back from
        // background only resumes loading.
        boolean orientationChanged = this.checkOnChangeLayoutSetting();
        if (listFragment != null) {
            if (ListUtils.hasChanges()) {
                listFragment.initList();
                ListUtils.setChanges(false);
            } else if (!orientationChanged && needsSync) {
                // readDeleted is taken as 1 or 0 and cleared below whichever branch ran.
                listFragment.syncLocalDB(this.readDeleted ? 1 : 0);
                needsSync = false;
            } else if (!orientationChanged && MailApplication.getInstance().getEmptyFolder() != null && listFragment.getFolder().getClass().equals(MailApplication.getInstance().getEmptyFolder())) {
                listFragment.syncLocalDB();
            } else if (MailApplication.getInstance().isBackground()) {
                listFragment.resumeLoading();
            }
            readDeleted = false;
        }
        MailApplication.getInstance().setBackground(false);
        MailApplication.getInstance().getEmptyFolder(null);
        updateStatusBarStyle();

    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Setup is posted 10 ms later so it runs after the window attachment has finished;
        // initAfterAttach does nothing once initialized is set.
        new Handler().postDelayed(this::initAfterAttach, 10);

    }

    private void initAfterAttach() {
        if (!initialized) {
            setTransparentStatusBar();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        // Only when finishing are the list, read and menu fragments removed;
        // commitAllowingStateLoss is used because instance state may already be saved by the time
        // onStop runs.
        if (isFinishing()) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            Fragment listFrag = fm.findFragmentById(R.id.list_frame);
            Fragment readFrag = fm.findFragmentById(R.id.read_frame);
            Fragment menuFrag = fm.findFragmentById(R.id.menu_frame);
            try {
                if (listFrag != null) {
                    transaction.remove(listFrag);
                }

                if (readFrag != null) {
                    transaction.remove(readFrag);
                }
                if (menuFrag != null) {
                    transaction.remove(menuFrag);
                }
                transaction.commitAllowingStateLoss();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }

        MailApplication.getInstance().updateCount();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Sync cancellation and UI sync clearing happen only when the inherited forgoundCount is
        // 0.
        if (forgoundCount == 0) {
            MailSyncHandler.getInstance().cancelTypeSync(2);
            UISyncManager.getInstance().clear();
        }

        // Undoes the listener registration done in setupMenuDrawer.
        menuDrawer.removeDrawerListener(this);

        LoadingDialog.hideLoading();

        if (unbinder != null) {
            unbinder.unbind();
        }

        FileLogUtil.getInstance().flush();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Marks the app as foreground before reverseTransition can finish the activity.
        MailApplication.getInstance().setBackground(false);

        if (!reverseTransition()) {
            return;
        }

        DaumLogin.checkLogOut(this, account);

        // The side menu, read pane and list fragment are all torn down so that the folder chosen
        // by the new intent, or the default folder, is built from scratch.
        if (sideMenu != null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.remove(sideMenu);
            try {
                transaction.commitAllowingStateLoss();
            } catch (IllegalStateException e) {
                // ignore
            }
            sideMenu = null;
        }

        this.clearReadFragment();
        // Reset so the recreated side menu triggers a fresh folder-list sync once it loads.
        folderListSynced = false;
        if (listFragment != null) {
            // Cleared before handleByScheme so that an intent without a usable folder falls back
            // to the default folder.
            currentFolder = null;
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.remove(listFragment);
            try {
                transaction.commitAllowingStateLoss();
            } catch (IllegalStateException e) {
                // ignore
            }
            listFragment = null;
        }

        handleByScheme(intent);

        // The new side menu's load callback calls ensureListFragment, which rebuilds the list for
        // currentFolder.
        this.createSideMenu();
        // Passing null shows only the maintenance notice, with no follow-up check.
        checkMaintenanceThen(null);

    }

    @Override
    public void onBackPressed() {
        // Handling order: the base class check, then the open drawer, then list edit mode, then
        // the tablet read pane, and finally the double-press exit.
        if (checkBack()) {
            return;
        }

        if (isMenuShowing()) {
            // A true result from the side menu means it consumed the press; with no side menu the
            // press is consumed without closing the drawer.
            if (sideMenu == null || sideMenu.onBackPressed()) {
                return;
            }
            menuDrawer.closeDrawers();
            return;
        }

        if (listFragment != null && ListUtils.isListEditMode()) {
            listFragment.exitEditMode();
        } else if (currentMessage != null && !this.isListAppeared()) {
            this.onChangeReadStatus(false, false, false);
        } else {
            long currentTime = System.currentTimeMillis();
            long intervalTime = currentTime - lastBackPressTime;
            final long DESTROY_PROMOTE_TIME = 5000; // 5sec

            // Example: a press at 10000 ms arms the exit; a second press at 13000 ms gives 3000 ≤
            // 5000 and finishes, while one at 16000 ms re-arms instead. A negative interval, from
            // a clock that moved backwards, also only re-arms.
            if (0 <= intervalTime && DESTROY_PROMOTE_TIME >= intervalTime) {
                FileLogUtil.getInstance().flush();
                MailApplication.getInstance().updateCount();
                finish();
            } else {
                lastBackPressTime = currentTime;
                snackbar(getString(R.string.app_destroy_check), null, null);
            }
        }
    }

    private void forwardClickToList(View v) {
        if (listFragment != null) {
            listFragment.clickHandler(v);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Successful returns from the three listed request codes mark the list for resync;
        // onResume, which runs after this callback, performs it with the returned readDeleted
        // extra.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 991:
                case 994:
                case 998:
                    needsSync = true;
                    if (data != null) {
                        this.readDeleted = data.getBooleanExtra("readDeleted", false);
                    }
                    break;

            }
        }

        // 1024 is the app-details settings screen opened from the permission popup; the warnings
        // continue whatever the result code.
        if (requestCode == 1024) {
            checkStartupWarnings();
        }

        // Covers a result that arrives before the delayed initAfterAttach has done the first-time
        // setup.
        if (!initialized) {
            setTransparentStatusBar();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Keeps the cached orientation current for updateLayoutForOrientation and the read-pane
        // portrait checks.
        orientation = newConfig.orientation;
        this.updateLayoutForOrientation();
        this.isMenuShowing();
        if (listFragment != null) {
            listFragment.onConfigurationChanged(newConfig);
        }
    }

    /**
     * Returns false after sending the user to the start screen, clearing the back stack and
     * finishing; every caller must stop its own work on false.
     */
    private boolean reverseTransition() {
        if (!hasAccount()) {
            ActivityUtils.goStart(this);
            removeBackStack();
            finish();
            return false;
        }
        return true;
    }

    private boolean hasAccount() {
        // Refreshes the account field as a side effect on every call.
        account = AccountManager.getInstance().getAccount();
        return (account != null);
    }


    /**
     * One-time setup run after attachment: builds the list, records the start folder, wires the
     * drawer and shows the evaluation prompt.
     */
    private void setTransparentStatusBar() {
        initialized = true;

        if (account != null) {
            boolean created = false;
            // A list is built only for a combined account or one with stored folders; otherwise
            // onMenuLoaded builds it once the side menu has folders.
            if (account.isCombined() || FolderDAO.getInstance().hasFolder(getApplicationContext(), account)) {
                created = ensureListFragment();
            }
            // created being true means goFolder has already run for currentFolder, so it is not
            // repeated.
            if (currentFolder != null && !created) {
                this.goFolder(currentFolder);
            }
            if (currentFolder != null) {
                sendClick("start_folder " + SFolderUtils.getFolderNameForTiara(currentFolder));
            }
            setupMenuDrawer();
            showEvaluate();
        } else {
            ActivityUtils.goStart(this);
        }
    }

    /**
     * Filled only on API 23 and above in onCreate; only its values are inspected.
     */
    private HashMap<String, Integer> permissionResults = new HashMap<>();
    /**
     * Has two independent parts: push device-ID registration when AccountManager.sizeDaum() is
     * positive, and a data-saver warning shown at most once per ExpireValidator interval.
     */
    private void checkStartupWarnings() {
        int accountsSize = AccountManager.getInstance().sizeDaum();
        if (accountsSize > 0) {
            AppInfo appInfo = MailApplication.getInstance().getAppInfo();
            // With no cached device ID a new one is requested; with one present, a forced update
            // from the app info clears the cached UUID and re-registers the push token.
            if (TextUtils.isEmpty(PushManager.getInstance().getCachedDeviceID())) {
                LogUtils.i("PushManager", "[PushRegi] no device id");
                new DeviceUniqueIdGenerator(this).requestPermissionAndGetuniqueId(NewMailActivity::onDeviceIdReceived);
            } else if (appInfo != null && appInfo.isDeviceIDForceUpdate(this)) {
                LogUtils.i("PushManager", "[PushRegi] clearUUIDCache and force re-register push");
                DeviceUniqueIdGenerator.clearUUIDCache(this);
                PushManager.getInstance().processRegistgerToken(null, null);
            }
        }

        if (ExpireValidator.getInstance().isExpire(ExpireValidator.Key.KEY_IGNORE_TIME_FOR_DATA_SAVER)) {
            // The timestamp is updated before the dialog check, so a warning skipped because
            // another dialog is showing still waits the full interval.
            ExpireValidator.getInstance().update(ExpireValidator.Key.KEY_IGNORE_TIME_FOR_DATA_SAVER);
            if (dialog != null && dialog.isShowing())
                return;

            ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            // Example: on API 21 to 23, eleven or more refused background requests trigger the
            // warning; on API 24 and above, Data Saver being enabled for this app also triggers
            // it.
            boolean isAlertCondition = (Build.VERSION.SDK_INT >= 21 && DetectRestrictedBackgroundData.getInstance().getRefusedCount() > 10)
                    || (Build.VERSION.SDK_INT >= 24 && manager.getRestrictBackgroundStatus() == ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED);
            if (isAlertCondition) {

                Intent whitelistSettingsIntent = new Intent(Settings.ACTION_IGNORE_BACKGROUND_DATA_RESTRICTIONS_SETTINGS, Uri.parse("package:" + getPackageName()));
                Intent appDetailsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));

                Intent dataUsageIntent = new Intent(Intent.ACTION_MAIN);
                dataUsageIntent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$DataUsageSummaryActivity"));

                NewMailDialog.Builder builder = new NewMailDialog.Builder(this).setTitle(getString(R.string.notice));

                builder.setMessage(R.string.data_saver_waring_main);
                builder.setNegativeButton(R.string.setting_title).setPositiveButton();

                // The most specific settings screen that resolves is used: the background-data
                // whitelist on API 24+, then app details on API 23+, then the data-usage activity
                // on API 21+.
                if (Build.VERSION.SDK_INT >= 24 && whitelistSettingsIntent.resolveActivity(getPackageManager()) != null) {
                    builder.setSubMessage(getString(R.string.data_saver_waring_sub));
                    builder.setOnButtonClickListener((dialog, which) -> onIgnoreBackgroundDataButton(whitelistSettingsIntent, dialog, which));
                } else if (Build.VERSION.SDK_INT >= 23 && appDetailsIntent.resolveActivity(getPackageManager()) != null) {
                    builder.setSubMessage(getString(R.string.data_saver_waring_sub_detail));
                    builder.setOnButtonClickListener((dialog, which) -> onAppDetailsButton(appDetailsIntent, dialog, which));
                } else if (Build.VERSION.SDK_INT >= 21 && dataUsageIntent.resolveActivity(getPackageManager()) != null) {
                    builder.setSubMessage(getString(R.string.data_saver_waring_sub_detail_l));
                    builder.setOnButtonClickListener((dialog, which) -> onDataUsageButton(dataUsageIntent, dialog, which));
                } else
                    builder = null;
                // When none of the settings screens resolves, no dialog is shown, but the refused
                // count is still reset below.
                if (builder != null) {
                    builder.setMessageGravity(Gravity.LEFT).create();
                    dialog = builder.create();
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                }
                DetectRestrictedBackgroundData.getInstance().resetRefuseCount();
            }
        }
    }

    /**
     * The negative button carries the setting_title label and opens the screen; every button
     * dismisses the dialog.
     */
    private void onIgnoreBackgroundDataButton(Intent intent, DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_NEGATIVE)
            startActivity(intent);
        dialog.dismiss();
    }

    private void onAppDetailsButton(Intent intent, DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_NEGATIVE)
            startActivity(intent);
        dialog.dismiss();
    }

    private void onDataUsageButton(Intent intent, DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_NEGATIVE)
            startActivity(intent);
        dialog.dismiss();
    }

    /**
     * The positive button continues with the startup warnings; any other button opens app details
     * with request code 1024, whose result re-runs the warnings in onActivityResult.
     */
    private void onPermissionDialogButton(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            checkStartupWarnings();
        } else {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", getPackageName(), null);
            intent.setData(uri);
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(intent, 1024);
            }
        }

        // Stored whatever the choice, so the permission popup never appears again.
        PreferenceUtils.putSharedPreference(getApplicationContext(), "permission_alarm_shown", true);

        dialog.dismiss();
    }

    /**
     * Cancelling the popup continues with the startup warnings, the same as the positive button.
     */
    private void onPermissionDialogCancel(DialogInterface dialog) {
        checkStartupWarnings();
    }

    /**
     * The received ID and UUID are not used here; their arrival only triggers token registration.
     * Being static, the callback keeps no reference to the activity.
     */
    private static void onDeviceIdReceived(String deviceId, String uuid) {
        PushManager.getInstance().processRegistgerToken(null, null);
    }

    /**
     * Clearing the field lets the next onStart show the dialog again if the problem remains.
     */
    private void onPlayServicesDialogDismissed(DialogInterface dialog) {
        playServicesDialog = null;
    }

    ////////////////////////////////////////////////////////////
    // ReadBaseFragmentContainer impl
    ////////////////////////////////////////////////////////////

    @Override
    public ReadBaseFragment getReadBaseFragment() {
        // Null on phones, before any message is opened, and after clearReadFragment.
        return readFragment;
    }

    /**
     * A null fragment is ignored; failures in the transaction are printed and the read frame stays
     * unchanged.
     */
    private void showReadFragment(final BaseFragment frag) {
        FragmentManager fm = getSupportFragmentManager();
        final FragmentTransaction transaction = fm.beginTransaction();
        if (null != frag) {
            try {
                transaction.replace(R.id.read_frame, frag);
                transaction.commitAllowingStateLoss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles only ACTION_VIEW intents whose URI uses the app's own scheme; it sets currentFolder
     * and returns true when the target account was found, even if no folder could be resolved.
     */
    private boolean handleByScheme(Intent intent) {
        String action = intent.getAction();
        boolean handled = false;
        if (Intent.ACTION_VIEW.equals(action)) {
            Uri uri = intent.getData();
            if (uri != null) {
                String scheme = uri.getScheme();
                SchemeActorRequest request = new SchemeActorRequest(uri);
                String namespace = request.getNamespace();

                if ("daummail".equals(scheme)) {
                    if ("folder".equals(namespace) || "message".equals(namespace)) {
                        String accountStr = request.getParam("accountId");
                        // A missing accountId leaves categoryId at 0, which is then looked up like
                        // any other ID.
                        long categoryId = 0;
                        if (StringUtils.isNotEmpty(accountStr)) {
                            categoryId = Long.parseLong(accountStr);
                        }
                        Account theAccount = AccountManager.getInstance().getAccount(categoryId);

                        if (theAccount != null) {
                            String folderId = request.getParam("folderId");
                            String folderType = request.getParam("folderType");
                            SFolder theFolder = null;
                            // Both folderId and folderType are needed; folderId 0 means the folder
                            // is looked up by its type class through FolderDAO, and any other ID,
                            // or a failed type lookup, goes through SFolderUtils.
                            if (!(SStringUtils.isEmpty(folderId) || SStringUtils.isEmpty(folderType))) {
                                int folderid = Integer.parseInt(folderId);
                                if (folderid == 0) {
                                    theFolder = FolderDAO.getInstance().getFolder(getApplicationContext(), theAccount.getId(), SFolderFactory.getFolderClass(Integer.parseInt(folderType)));
                                }
                                if (theFolder == null) {
                                    theFolder = SFolderUtils.getFolder(getApplicationContext(), theAccount, folderid, SFolderFactory.getFolderClass(Integer.parseInt(folderType)));
                                }
                            }

                            if (theFolder != null) {
                                try {
                                    SMessage message = null;
                                    String messageId = request.getParam("messageId");
                                    String mid = request.getParam("mailId");
                                    // A local message ID, or for accounts where isDaum() is true a
                                    // mailId, moves the target to the folder that actually holds
                                    // that message; errors here are logged and the folder found so
                                    // far is still used.
                                    if (!TextUtils.isEmpty(messageId)) {
                                        message = MessageDAO.getInstance().getMessage(getApplicationContext(), Long.parseLong(messageId));
                                    }
                                    if (message != null) {
                                        SFolder targetFolder = SFolderUtils.getFolderFromMessageForNoti(this, message);
                                        if (targetFolder != null) {
                                            theFolder = targetFolder;
                                        }
                                    } else {
                                        if (theAccount.isDaum() && !TextUtils.isEmpty(mid)) {
                                            message = MessageDAO.getInstance().getMessageByMID(getApplicationContext(), categoryId, mid);
                                            if (message != null) {
                                                SFolder targetFolder = SFolderUtils.getFolderFromMessageForNoti(this, message);
                                                if (targetFolder != null) {
                                                    theFolder = targetFolder;
                                                }
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    LogUtils.exception(e);
                                }
                                currentFolder = theFolder;
                            }

                            handled = true;
                        } else {
                            // An unknown account sends the user to the start screen and the method
                            // returns false.
                            ActivityUtils.goStart(this);
                        }
                    } else if ("exFolder".equals(namespace) || "exMessage".equals(namespace)) {
                        long targetAccountId;
                        // For the ex namespaces an unparsable accountId sends the user to the
                        // start screen and returns false at once.
                        try {
                            targetAccountId = Long.parseLong(request.getParam("accountId"));
                        } catch (NumberFormatException e) {
                            ActivityUtils.goStart(this);
                            return false;
                        }
                        String folderId = request.getParam("folderId");
                        String folderName = request.getParam("folderName");
                        Account theAccount = AccountManager.getInstance().getAccount(targetAccountId);
                        SFolder targetFolder = SFolderUtils.getFolderForDaumInterface(this, theAccount, folderId, folderName);
                        // The folder is resolved before the account is checked, so a null account
                        // reaches getFolderForDaumInterface first; either one missing leads to the
                        // start screen.
                        if (theAccount == null || targetFolder == null) {
                            ActivityUtils.goStart(this);
                        } else {
                            currentFolder = targetFolder;
                            return true;
                        }
                    }
                }
            }
        }

        return handled;
    }

    /**
     * Makes the blur run only once per drag gesture; the idle state resets it.
     */
    boolean blurInProgress = false;

    ////////////////////////////////////////////////////////////
    // Folder message list
    ////////////////////////////////////////////////////////////

    public void goFolder(SFolder folder) {
        if (folder != null) {
            LogUtils.d(logTag2, "============= [goFolder] folder : " + folder.getDisplayName());

            ListUtils.setLastUncheck(false);

            if (listFragment != null && listFragment.getFolder() != null) {
                SFolder listFolder = listFragment.getFolder();
                if (folder == listFolder || (folder.getId() == listFolder.getId() && folder.getClass() == listFolder.getClass())) {
                    LogUtils.v("samefolder change skip folder:" + folder + " listFolder:" + listFragment.getFolder() + " list sync:" + UISyncManager.getInstance().isEmpty() + (BuildSettings.getInstance().isDebug() ? " trace:" + Log.getStackTraceString(new Exception()) : ""));
                    return;
                }
            }

            // A new list fragment from the factory replaces list_frame; the commit tolerates state
            // loss and an IllegalStateException is ignored.
            listFragment = ListFragmentFactory.create2(folder);
            Fragment frag = listFragment;
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.list_frame, frag);
            try {
                transaction.commitAllowingStateLoss();
            } catch (IllegalStateException e) {
                // ignore
            }
            currentFolder = folder;

            // The cached blur belongs to the old list content, so it is invalidated.
            blurCache.clear();
            blurListPosition = -1;
            // On tablets the read pane is replaced by an empty placeholder so it never shows a
            // message from another folder.
            if (NewMailActivity.isTabletView) {
                this.clearReadFragment();
            }
        }
    }

    public SFolder getCurrentFolder() {
        // Falls back to the account's default folder without storing it; needs account to be
        // non-null.
        return currentFolder == null ? account.getSettings().getDefaultFolder() : currentFolder;
    }

    /**
     * Returns true only when it created the list, storing the default folder as currentFolder if
     * none was set; an existing list is left alone.
     */
    private boolean ensureListFragment() {
        if (listFragment == null) {
            if (currentFolder == null) {
                currentFolder = account.getSettings().getDefaultFolder();
            }
            this.goFolder(currentFolder);
            return true;
        }
        return false;
    }

    ////////////////////////////////////////////////////////////
    // Drawer side menu
    ////////////////////////////////////////////////////////////

    int drawerGravity = Gravity.START;
    /**
     * Set by the menu button and consumed by onDrawerOpened to log "sidemenu click" or "sidemenu
     * swipe".
     */
    private boolean menuClicked = false;

    private void setupMenuDrawer() {
        // The side menu is created 2 seconds later unless the drawer was opened earlier; the
        // listener added here is removed in onDestroy.
        new Handler().postDelayed(this::loadMenuIfMissing, 2000);
        if (menuDrawer != null) {
            menuDrawer.addDrawerListener(this);
        }
    }

    private void loadMenuIfMissing() {
        if (sideMenu == null) {
            createSideMenu();
        }
    }

    /**
     * A side menu built for the current account replaces menu_frame; its load callback continues
     * startup in onMenuLoaded, and failures are only printed.
     */
    private void createSideMenu() {
        try {
            sideMenu = SideMenuFactory.create(account);
            sideMenu.setOnMenuLoadListener(this::onMenuLoaded);
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.replace(R.id.menu_frame, sideMenu);
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onMenuLoaded(List folders) {
        // A non-empty folder list or a combined account means a list can be shown, so a missing
        // one is created.
        if (folders.size() > 0 || account.isCombined()) {
            if (listFragment == null) {
                ensureListFragment();
            }
        }
        // The first load after creation or a new intent triggers one folder-list sync.
        if (!folderListSynced) {
            requestFolderSync();
        }
    }

    private void requestFolderSync() {
        // Requires sideMenu to exist; the flag is set so onMenuLoaded does not sync again.
        sideMenu.syncFolderList(account.getId());
        folderListSynced = true;
    }

    public boolean isMenuShowing() {
        // Only the drawer at drawerGravity, the start edge, is checked.
        if (menuDrawer != null) {
            return menuDrawer.isDrawerOpen(drawerGravity);
        }
        return false;
    }

    @Override
    public void showMenu() {
        // Does nothing if the drawer is already open, so repeated calls are harmless.
        if (!isMenuShowing()) {
            this.toggleMenu();
        }
    }

    /**
     * Does nothing if the drawer is already closed.
     */
    public void closeMenu() {
        if (isMenuShowing()) {
            this.toggleMenu();
        }
    }

    public void toggleMenu() {
        if (isMenuShowing()) {
            // closeDrawers closes every drawer in the layout, not only the one at drawerGravity.
            menuDrawer.closeDrawers();
        } else {
            menuDrawer.openDrawer(drawerGravity);
        }
    }

    // Shows the maintenance notice for Daum accounts, then runs next once loading is done
    private void checkMaintenanceThen(Runnable next) {
        // Only accounts with the MailServiceProvider.DAUM provider take the asynchronous path: the
        // maintenance data is read on the mail thread pool and the dialog is shown on the main
        // thread. Other accounts run next at once.
        if (account != null && account.getServiceProvider() == MailServiceProvider.DAUM) {
            Observable.<Maintenance>create(NewMailActivity::emitMaintenance)
                    .subscribeOn(Schedulers.from(MailThreadPool.getPool()))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<Maintenance>() {
                        // Guards next so it runs once even when both onError and onCompleted
                        // arrive.
                        boolean nextRun = false;

                        @Override
                        public void onNext(Maintenance maintenance) {
                            if (maintenance != null) {
                                // A critical maintenance notice finishes the activity whether it
                                // is dismissed by its button or cancelled; next still runs from
                                // onCompleted after the dialog appears.
                                if (maintenance.isEnable()) {
                                    LogUtils.i("[APPINFO][Maintenance] show");
                                    NewMailActivity.this.dialog = new NewMailDialog.Builder(NewMailActivity.this)
                                            .setTitle(R.string.dialog_maintenance_title)
                                            .setMessage(maintenance.getNotice())
                                            .setPositiveButton()
                                            .setOnCancelListener(di -> {
                                                if (maintenance.isCritical()) {
                                                    NewMailActivity.this.finish();
                                                }
                                            })
                                            .setOnButtonClickListener((di, which) -> {
                                                di.dismiss();
                                                if (maintenance.isCritical()) {
                                                    NewMailActivity.this.finish();
                                                }
                                            })
                                            .create();
                                    NewMailActivity.this.dialog.show();
                                    return;
                                }
                                LogUtils.i("[APPINFO][Maintenance] no maintenance");
                            }
                        }

                        @Override
                        public void onCompleted() {
                            // A null next, as passed from onNewIntent, means only the notice is
                            // shown.
                            if (next != null && !nextRun) {
                                next.run();
                                nextRun = true;
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            if (next != null && !nextRun) {
                                next.run();
                                nextRun = true;
                            }
                        }
                    });
            return;
        }
        if (next != null) {
            next.run();
        }
    }

    /**
     * With no app info loaded nothing is emitted and the stream only completes; the finally block
     * calls onCompleted even after onError.
     */
    private static void emitMaintenance(Subscriber<? super Maintenance> subscriber) {
        try {
            if (MailApplication.getInstance().getAppInfo() != null) {
                subscriber.onNext(MailApplication.getInstance().getAppInfo().getMaintenance());
            }
        } catch (Exception e) {
            subscriber.onError(e);
            return;
        } finally {
            subscriber.onCompleted();
        }
    }

    private void updateLayoutForOrientation() {
        if (listFragmentContainer != null) {
            // The list container always gets the fixed maillist_width and full height before its
            // visibility is chosen.
            listFragmentContainer.setLayoutParams(new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.maillist_width), ViewGroup.LayoutParams.MATCH_PARENT));
            // A landscape tablet shows both panes; a portrait tablet shows only the read pane
            // while currentMessage is set, otherwise only the list; on phones the read container
            // stays hidden because messages open in a separate screen.
            if (orientation == Configuration.ORIENTATION_LANDSCAPE && NewMailActivity.isTabletView) {
                listFragmentContainer.setVisibility(View.VISIBLE);
                readFragmentContainer.setVisibility(View.VISIBLE);
            } else {
                if (NewMailActivity.isTabletView) {
                    if (currentMessage != null) {
                        listFragmentContainer.setVisibility(View.GONE);
                        readFragmentContainer.setVisibility(View.VISIBLE);
                        updateWriteFabVisibility();
                    } else {
                        listFragmentContainer.setVisibility(View.VISIBLE);
                        readFragmentContainer.setVisibility(View.GONE);
                        updateWriteFabVisibility();
                    }
                } else {
                    readFragmentContainer.setVisibility(View.GONE);
                }
            }
        }

        if (menuDrawerContent != null) {
            // The drawer content width comes from the drawer_menu_width dimension on every layout
            // update.
            int width = (int) getResources().getDimension(R.dimen.drawer_menu_width);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) menuDrawerContent.getLayoutParams();
            lp.width = width;
            menuDrawerContent.setLayoutParams(lp);
        }

    }

    public boolean isListAppeared() {
        return listFragmentContainer.getVisibility() == View.VISIBLE;
    }

    /**
     * Closes the tablet read pane; needs listFragment to be non-null because the list is always
     * resynced at the end.
     */
    public void onChangeReadStatus(boolean isReceiveNotify, boolean readDeleted, boolean notAnimation) {
        // With animation, currentMessage is cleared at once, and the read fragment is swapped for
        // the placeholder only when pop_out ends; without animation only the snackbar is shown and
        // currentMessage is kept.
        if (!notAnimation) {
            this.currentMessage = null;
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.pop_out);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    MailSnackbar.getInstance().lazyShow(NewMailActivity.this);
                    clearReadFragment();
                    listFragmentContainer.setVisibility(View.VISIBLE);
                    updateWriteFabVisibility();
                    NewMailActivity.this.readDeleted = false;
                }
            });
            readFragmentContainer.startAnimation(anim);
        } else {
            MailSnackbar.getInstance().lazyShow(this);
        }

        // Uses the readDeleted parameter, not the field, to choose 1 or 0, then clears the field.
        listFragment.syncLocalDB(readDeleted ? 1 : 0);
        this.readDeleted = false;
    }

    ////////////////////////////////////////////////////////////
    // ListActionListener implementation
    ////////////////////////////////////////////////////////////

    @Override
    public void onSelectListMessage(TransitionInfo anchor, SFolder folder, SMessage message, List<SMessage> messages) {
        TrackedLogManager.sendFirstEvent(this, TrackedLogManager.FirstEventCategory.READ);
        // Sent-notification messages are opened from their own fields, passed by position to the
        // read fragment or read screen, instead of the message list.
        if (message instanceof DaumSentNotiMessage) {
            final DaumSentNotiMessage sentMsg = (DaumSentNotiMessage) message;
            this.currentMessage = sentMsg;
            long mid = sentMsg.getUid();
            String subject = sentMsg.getMailId();
            String date = sentMsg.getToAddr();
            String bccTxt = sentMsg.getMsgId();
            char type = sentMsg.getCheckCode();

            // On tablets a sent-notification message always gets a new read fragment; in portrait
            // the read pane replaces the list with the pop_in animation.
            if (NewMailActivity.isTabletView) {
                boolean isPortraitMode = true;
                if (orientation != Configuration.ORIENTATION_PORTRAIT) {
                    isPortraitMode = false;
                }

                readFragment = ReadBaseFragment.newInstance(folder, mid, subject, date, bccTxt, type, true, false, isPortraitMode);
                showReadFragment(readFragment);
                if (isPortraitMode) {
                    Animation anim = AnimationUtils.loadAnimation(this, R.anim.pop_in);
                    readFragmentContainer.setVisibility(View.VISIBLE);
                    listFragmentContainer.setVisibility(View.GONE);
                    updateWriteFabVisibility();
                    readFragmentContainer.startAnimation(anim);
                }

            } else {
                ActivityUtils.readSentNotiMessage(this, folder, mid, subject, date, bccTxt, type);
            }
        } else {
            this.currentMessage = message;
            // The IDs of the whole current list are passed so the reader can move between
            // neighbouring messages.
            MessageSimpleInfo[] msgIds = MessageUtils.getMessageIds2(messages);
            if (NewMailActivity.isTabletView) {
                boolean isPortraitMode = true;
                if (orientation != Configuration.ORIENTATION_PORTRAIT) {
                    isPortraitMode = false;
                }
                // An existing read fragment is reused and only given the new message; a new one is
                // created only when none is shown.
                if (readFragment == null) {
                    readFragment = ReadBaseFragment.newInstance(folder, message, msgIds, true, isPortraitMode);
                    showReadFragment(readFragment);
                } else {
                    readFragment.setMessage(folder, message, msgIds);
                }

                if (isPortraitMode) {
                    Animation anim = AnimationUtils.loadAnimation(this, R.anim.pop_in);
                    readFragmentContainer.setVisibility(View.VISIBLE);
                    listFragmentContainer.setVisibility(View.GONE);
                    updateWriteFabVisibility();
                    readFragmentContainer.startAnimation(anim);
                }
            } else {
                // On phones reading happens in a separate screen, with the anchor passed for the
                // transition.
                ActivityUtils.readMessageFromList(this, anchor, folder, message, msgIds);
            }
        } // msg instanceOf
    }

    @Override
    public void onScrollChanged(int top) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The shadow is hidden at the top of the list and shown once scrolled, except in edit
        // mode.
        if (firstVisibleItem == 0) {
            listScrolled = false;
            NewMailActivity.this.scrollShadow.setVisibility(View.GONE);
        } else {
            listScrolled = true;
            if (!ListUtils.isListEditMode()) {
                NewMailActivity.this.scrollShadow.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onToolbarChanged() {
        updateStatusBarStyle();
        updateWriteFabVisibility();

        // List mode 0 restores the shadow only if the list was already scrolled; any other mode
        // hides it.
        int listMode = ListUtils.getListMode();
        if (listMode == 0) {
            if (listScrolled) {
                scrollShadow.setVisibility(View.VISIBLE);
            }
        } else {
            scrollShadow.setVisibility(View.GONE);
        }
    }

    private void updateStatusBarStyle() {
        int listMode = ListUtils.getListMode();
        // Mode 0 uses the non-light status bar style; every other mode uses the light one.
        if (listMode == 0) {
            setStatusBarStyleLight(false);
        } else {
            setStatusBarStyleLight(true);
        }
    }

    final void updateWriteFabVisibility() {

        int listMode = ListUtils.getListMode();
        if (listMode == 0) {
            // On a tablet with the list hidden, the write button disappears and the drawer is
            // locked closed so it cannot be swiped open while reading.
            if (isTabletView) {
                if (listFragmentContainer.getVisibility() == View.VISIBLE) {
                    writeFabLayout.setVisibility(View.VISIBLE);
                    menuDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                } else {
                    writeFabLayout.setVisibility(View.GONE);
                    menuDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                }
            } else {
                writeFabLayout.setVisibility(View.VISIBLE);
            }
        } else {
            writeFabLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onChangeListMessage(SMessage message) {
        // A status change in the list is forwarded so the open read pane can refresh.
        if (readFragment != null) {
            readFragment.onChangeMessageStatus();
        }
    }

    @Override
    public void onChangeMessageList(final SFolder folder, List<SMessage> messages) {
        if (NewMailActivity.isTabletView) { // 태블릿 버전
            // When the list content changes on a tablet, the open read pane is asked to finish
            // reading.
            if (readFragment != null) {
                readFragment.finishRead();
            }
        }
    }

    ////////////////////////////////////////////////////////////
    // DrawerListener implementation
    ////////////////////////////////////////////////////////////

    private static void scaleContentForDrawer(final ViewGroup content, final float slideOffset, final int width) {
        // Does nothing without content or on tablets; requires API 11 for view scaling.
        if (content == null)
            return;
        if (isTabletView)
            return;
        // 왼쪽 메뉴 열릴때 메인 frame의 확대 축소를 맞춤
        final int allWidth = width;
        if (Build.VERSION.SDK_INT >= 11) {
            // Example: fully open gives slideOffset 1, scaled to 0.1 by onDrawerSlide, so
            // scaleFactor is 0.9; for width 1080 the x offset is (1080 − 972) / 2 = 54 px.
            final float scaleFactor = 1 - slideOffset;
            final float tmpWidth = allWidth;
            content.setScaleX(scaleFactor);
            content.setScaleY(scaleFactor);
            content.setX((tmpWidth - tmpWidth * scaleFactor) / 2);
            content.requestLayout();
        }
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        LogUtils.d("Blur", "drawer closed");
        // Only the background colour is cleared; the blurred image stays on the layer for reuse.
        if (blurLayer != null) {
            blurLayer.setBackgroundColor(Color.TRANSPARENT);
        }
        // Offset 0 gives scale 1 and x 0, restoring the content's full size.
        scaleContentForDrawer(contentFrame, 0, contentWidth);
        menuContentWrap.setOnClickListener(null);
        // Hides the overlay that closed the menu on tap.
        menuContentWrap.setVisibility(View.GONE);
        if (sideMenu != null) {
            sideMenu.onDrawerClosed(drawerView);
        }
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        // contentFrame is found only once the drawer starts dragging, so slides before that do not
        // scale the content.
        if (contentFrame != null) {
            scaleContentForDrawer(contentFrame, slideOffset * 0.1f, contentWidth);
        }
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        // The first open creates the side menu; later opens reload it and request a folder sync
        // each time.
        if (sideMenu == null) {
            createSideMenu();
        } else {
            sideMenu.reloadMenu();
            this.requestFolderSync();
        }
        LogUtils.d("Blur", "drawer opended");
        // 0.1 gives the fully open scale of 0.9, matching the end of onDrawerSlide.
        scaleContentForDrawer(contentFrame, 0.1f, contentWidth);
        sideMenu.onDrawerOpened(drawerView);
        // The overlay over the shrunken content closes the menu when tapped.
        menuContentWrap.setOnClickListener(this::onMenuContentClicked);
        menuContentWrap.setVisibility(View.VISIBLE);
        this.sendClick(menuClicked ? "sidemenu click" : "sidemenu swipe");
        menuClicked = false;
    }

    private void onMenuContentClicked(View v) {
        closeMenu();
    }

    @Override
    public void onDrawerStateChanged(int newState) {
        LogUtils.d("Blur", "onDrawerStateChanged " + newState);
        // 0 idle, 1 drag, 2 swiping 1,2 상태일때 블러
        if (newState == 0) {
            blurInProgress = false;
            return;
        } else if (newState == 1 || newState == 2) {
            // The content frame and its size are captured only on the first dragging or settling
            // state.
            if (contentFrame == null) {
                contentFrame = (FrameLayout) menuDrawer.findViewById(R.id.content);
                contentWidth = contentFrame.getWidth();
                contentHeight = contentFrame.getHeight();
            }
        }

        // The blur runs once per gesture and only while the menu is still closed, so closing
        // gestures do not blur.
        if (blurInProgress || this.isMenuShowing())
            return;
        blurInProgress = true;
        // Needs API 19 and a list with items.
        if (Build.VERSION.SDK_INT >= 19) {
            if (hasList()) {
                blurLayer = (ImageView) findViewById(R.id.blur_layer);
                if (blurLayer != null) {
                    // The cached bitmap is reused when it has not been collected and the list's
                    // top visible position still equals the one stored with it; otherwise a fresh
                    // snapshot is blurred asynchronously and the layer fades in.
                    if (blurCache != null && blurCache.get() != null && blurListPosition == listFragment.getVisibleTopPosition()) {
                        LogUtils.v("Blur", "from cache blurred");
                        blurLayer.setImageBitmap(blurCache.get());
                        blurLayer.setTag(Boolean.TRUE);
                    } else {
                        final Bitmap bitmap = loadBitmapFromView(findViewById(R.id.list_fragment_container));
                        AnimUtils.alphaAnim(blurLayer, 0.0f, 1.0f);
                        BlurManager.getParentBackgroundBlured(bitmap, findViewById(R.id.menu_frame), this::showBlurredBackground);
                    }
                }
            }
        }
    }

    /**
     * Stores the top position with the bitmap so the next drawer gesture can reuse it while the
     * list has not scrolled.
     */
    private void showBlurredBackground(Bitmap bitmap) {
        blurListPosition = listFragment.getVisibleTopPosition();
        blurCache = new WeakReference<>(bitmap);
        blurLayer.setImageBitmap(bitmap);
        blurLayer.setTag(Boolean.TRUE);
    }

    /**
     * Held weakly so the bitmap can be reclaimed under memory pressure; goFolder empties it and
     * resets blurListPosition to -1.
     */
    private WeakReference<Bitmap> blurCache = new WeakReference<>(null);
    private int blurListPosition = -1;


    /**
     * Resets the old read fragment before putting an EmptyFragment into read_frame, so the frame
     * never keeps a stale message.
     */
    final void clearReadFragment() {
        if (readFragment != null) {
            readFragment.resetFragments();
            readFragment = null;
        }
        this.showReadFragment(new EmptyFragment());
    }

    /**
     * False while no list fragment exists or its list is empty.
     */
    public boolean hasList() {
        return listFragment != null && listFragment.hasList();
    }

    /**
     * The bitmap is sized from the view's right and bottom edges, so any left or top offset is
     * included; RGB_565 takes 2 bytes per pixel, for example about 4.1 MB at 1080 × 1920. Zero
     * edges make createBitmap throw.
     */
    public static Bitmap loadBitmapFromView(View v) {
        LogUtils.v("Blur", "start get bitmap");
        Bitmap bm = Bitmap.createBitmap(v.getRight(), v.getBottom(), Bitmap.Config.RGB_565);
        Canvas c = new Canvas(bm);
        // Lays the view out again at its current bounds before drawing it onto the canvas.
        v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
        v.draw(c);
        LogUtils.v("Blur", "end get bitmap");
        return bm;
    }

    @Override
    protected int[] getOptionsMenu() {
        // These IDs select which entries the base class's popup menu shows.
        return new int[]{R.id.popup_menu_write,
                R.id.popup_menu_font_theme,
                R.id.popup_menu_config};
    }

    @Override
    public void onMenuClick(int menuId) {
        switch (menuId) {
            // The font theme is handled here: the current theme is preselected, and choosing one
            // saves it, logs it and restarts through the start screen so the new size applies
            // everywhere; every other entry goes to the base class.
            case R.id.popup_menu_font_theme:
                this.sendClick("menu fonttheme");
                String[] contents = getResources().getStringArray(R.array.setting_font_size);
                NewPopupListAdapter adapter = new NewPopupListAdapter(getApplicationContext(), contents);
                adapter.setSelectedItemPosition(EnvManager.getInstance().getFontTheme());

                dialog = new NewMailDialog.Builder(this)
                        .setTitle(this.getString(R.string.setting_view_fontSize))
                        .setAdapterWithCancelButton(adapter, (dialog, which) -> {
                            EnvManager.getInstance().setFontTheme(which);
                            NewMailActivity.this.sendClick("fontsize " + which);
                            ActivityUtils.goStart(NewMailActivity.this);
                        })
                        .create();
                dialog.show();
                break;
            default:
                super.onMenuClick(menuId);
        }
    }

    @Override
    public void onAuthFailed(SyncError.Code errorCode, SyncModel model) {
        // A restricted-account auth error closes the drawer before the base class handles the
        // failure.
        if (errorCode == SyncError.Code.SYNC_AUTH_ERROR_RESTRICED) {
            closeMenu();
        }
        super.onAuthFailed(errorCode, model);
    }

}
