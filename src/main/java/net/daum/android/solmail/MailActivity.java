/*
 * Runs the main mail screen: a sliding folder menu, a message list pane and, where the tableView
 * resource flag is set, a reading pane beside or over the list. On creation it makes sure an
 * account exists and binds the mail service, then runs the permission and background-data prompts,
 * the app-info check and the maintenance check. The menu fragment loads folders and leads to the
 * default folder being opened; the list fragment reports selections back, which either fill the
 * reading pane or start a separate reading screen. Sync requests go to the bound service as
 * numbered messages, and service results return through onMessageReceive, which handles errors and
 * forwards the rest to both fragments. currentFolder, selectedMessage, tableView and orientation
 * are shared state that updateLayout reads to decide which panes show.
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
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.os.RemoteException;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import net.daum.android.solmail.account.AccountManager;
import net.daum.android.solmail.activity.read.EmptyFragment;
import net.daum.android.solmail.activity.read.ReadBaseFragment;
import net.daum.android.solmail.activity.read.ReadBaseFragmentContainer;
import net.daum.android.solmail.adapter.SettingDetailListAdapter;
import net.daum.android.solmail.command.FolderCommand;
import net.daum.android.solmail.command.base.CommandCallback;
import net.daum.android.solmail.command.daum.DaumAPIMaintenanceCommand;
import net.daum.android.solmail.command.runnable.CleanupFolderDB;
import net.daum.android.solmail.db.AccountDAO;
import net.daum.android.solmail.db.FolderDAO;
import net.daum.android.solmail.db.MessageDAO;
import net.daum.android.solmail.env.EnvManager;
import net.daum.android.solmail.factory.ListFragmentFactory;
import net.daum.android.solmail.factory.MenuFactory;
import net.daum.android.solmail.factory.SFolderFactory;
import net.daum.android.solmail.fragment.MenuFragment;
import net.daum.android.solmail.fragment.messagelist.base.AbstractMessageListFragment;
import net.daum.android.solmail.fragment.messagelist.base.BaseMessageListFragment;
import net.daum.android.solmail.imap.SyncModel;
import net.daum.android.solmail.listener.OnMessageListener;
import net.daum.android.solmail.log.TrackedLogManager;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.model.AccountStartModel;
import net.daum.android.solmail.model.MailServiceProvider;
import net.daum.android.solmail.model.SMessage;
import net.daum.android.solmail.model.appinfo.AppInfo;
import net.daum.android.solmail.model.appinfo.VersionInfo;
import net.daum.android.solmail.model.daum.DaumSentNotiMessage;
import net.daum.android.solmail.model.folder.base.SFolder;
import net.daum.android.solmail.push.PushLibraryCallbackManager;
import net.daum.android.solmail.service.MailConnectivityManager;
import net.daum.android.solmail.sync.DetectRestrictedBackgroundData;
import net.daum.android.solmail.util.ActivityUtils;
import net.daum.android.solmail.util.CampaignUtils;
import net.daum.android.solmail.util.CommonUtils;
import net.daum.android.solmail.util.DeviceUtils;
import net.daum.android.solmail.util.FileLogUtil;
import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.util.MailThreadPool;
import net.daum.android.solmail.util.MessageUtils;
import net.daum.android.solmail.util.PreferenceUtils;
import net.daum.android.solmail.util.SFolderUtils;
import net.daum.android.solmail.util.SStringUtils;
import net.daum.android.solmail.util.SchemeActorRequest;
import net.daum.android.solmail.util.ShareUtils;
import net.daum.android.solmail.util.SolBrandingUtils;
import net.daum.android.solmail.widget.DToast;
import net.daum.android.solmail.widget.GuideHelper;
import net.daum.android.solmail.widget.LoadingView;
import net.daum.android.solmail.widget.MailDialog;
import net.daum.android.solmail.widget.UpdateDialog;
import net.daum.mf.common.BuildSettings;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Acts as navigator, list listener, reading-pane container and service-message listener at once,
 * so the list and reading fragments talk to each other only through this activity.
 */
public class MailActivity extends BaseFragmentActivity implements View.OnClickListener,
MailNavigator, ReadBaseFragment.ReadActionListener, ReadBaseFragmentContainer, BaseMessageListFragment.ListActionListener, OnMessageListener {
    private static final String TAG = MailActivity.class.getSimpleName();
    /**
     * Pane holding the message list; its visibility is also the test isListAppeared uses to tell
     * whether the reader covers the list.
     */
    ViewGroup listContainer;
    private ViewGroup readContainer;
    /**
     * Reading fragment shown in the reading pane, or null after showEmptyReadFragment; it is
     * reused for later selections until it is cleared.
     */
    private ReadBaseFragment readFragment;
    private AbstractMessageListFragment messageListFragment;
    /**
     * Folder the list shows or should show next; it is restored from the saved state or a view
     * intent and falls back to the account default in goDefaultFolder.
     */
    private SFolder currentFolder;
    private LoadingView loadingView;
    private SlidingMenu slidingMenu;
    MenuFragment menuFragment;
    /**
     * Message open in the reader; in tableView portrait a non-null value makes updateLayout hide
     * the list and show the reader.
     */
    private SMessage selectedMessage;
    /**
     * Set after some child screens return with a success result; onResume then refreshes the list.
     */
    private boolean needsMessageUpdate;
    /**
     * Set when service message 511 arrives and cleared by 513; if still set at resume, the current
     * folder is reloaded.
     */
    private boolean reloadRequested;
    Account account;
    private boolean resumed;
    /**
     * Set by initMenu so that onActivityResult does not run the menu setup a second time.
     */
    private boolean menuInitialized;
    /**
     * Keeps requestFolderList to one request per menu load; onNewIntent clears it so a new intent
     * fetches folders again.
     */
    private boolean folderListRequested;
    /**
     * Read from a resource boolean in updateLayout, so it follows the current configuration's
     * resource qualifiers.
     */
    private boolean tableView;
    private int orientation;
    private int listenerId;
    /**
     * Time of the last full auth-error dialog; while it is less than two hours old, later auth
     * errors show at most a short toast.
     */
    private long lastAuthErrorTime;
    /**
     * Time of the first back press in the double-press exit check; zero means no press is pending.
     */
    private long lastBackPressTime = 0;
    /**
     * A toast queued by a closing reader or a child screen, shown at the next resume.
     */
    boolean toastPending;
    /**
     * Set by the menu button so the opened listener can log a click rather than a swipe; the
     * listener clears it again.
     */
    private boolean menuOpenedByClick = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        logLifeCycle("onCreate start");
        super.onCreate(savedInstanceState);

        // Without an account the activity has already been finished and sent to the start screen,
        // so nothing else may be set up.
        if (!ensureAccount()) {
            return;
        }

        MailApplication.getInstance().setBackground(false);

        // Registers this activity for service messages; onDestroy removes it again.
        listenerId = MailApplication.getInstance().getMailServiceConnector()
        .addListener(this);
        MailApplication.getInstance().getMailServiceConnector().doBindService();


        // On the account's first scheduled run, only a non-combined account is rescheduled, and
        // the app-info flag set here makes CheckAppInfoTask skip its update and promotion prompts
        // this time.
        if (account.getSettings().isFirstSchedule()) {
            if (!account.isCombined()) {
                MailApplication.getInstance().getMailServiceConnector().reschedule(
                        account.getId());
            }
            account.getSettings().setFirstSchedule(false);
            MailApplication.getInstance().setFirstScheduleForAppInfo(true);
        } else {
            MailApplication.getInstance().getMailServiceConnector().rescheduleAutoLogin();
        }

        // A view intent that names a known account takes priority, so the saved folder is restored
        // only when the intent was not handled.
        if (!handleViewIntent(getIntent())) {
            if (savedInstanceState != null) {
                if (savedInstanceState.containsKey("folder")) {
                    currentFolder = (SFolder) savedInstanceState.getSerializable("folder");
                }
            }
        }

        setContentView(R.layout.activity_mail);
        findViewById(R.id.menu_btn).setOnClickListener(this);
        findViewById(R.id.write_btn).setOnClickListener(this);

        listContainer = (ViewGroup) findViewById(R.id.list_fragment_container);
        readContainer = (ViewGroup) findViewById(R.id.read_fragment_container);
        loadingView = (LoadingView)findViewById(R.id.daumLoadingView);
        slidingMenu = (SlidingMenu) findViewById(R.id.slidingmenulayout);
        // Touches over the reading pane are ignored by the sliding menu, so swiping inside a
        // message does not open the menu.
        slidingMenu.addIgnoredView(readContainer);
        slidingMenu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {
            @Override
            public void onOpened() {
                try {
                    // Guide failures are swallowed on purpose; a guide that cannot be added must
                    // not stop the menu from opening.
                    GuideHelper.addGuide(MailActivity.this, 3, (ViewGroup)findViewById(android.R.id.content));

                } catch (Exception e) {
                }
                if (messageListFragment != null) {
                    messageListFragment.onMenuOpened();
                }
                LogUtils.d(TAG, "isMenuOpenByClick="+menuOpenedByClick);
                sendClick(menuOpenedByClick ? "leftmenu click":"leftmenu swipe");
                menuOpenedByClick = false;
            }
        });

        // When a guide is already showing or guide 1 is about to show, the permission check waits
        // for the guide to be dismissed.
        if(!(GuideHelper.isShowing() || GuideHelper.showGuide(1))) {
            checkPermissions();
        }

        try {
            GuideHelper.addGuide(MailActivity.this, 1, (ViewGroup)findViewById(android.R.id.content));
            // The dismiss listener removes itself after its first call, so this path runs the
            // permission check only once.
            GuideHelper.setOnGuideDismissListener(new GuideHelper.OnGuideDismissListener() {
                @Override
                public void onGuideDismiss() {
                    checkPermissions();
                    GuideHelper.setOnGuideDismissListener(null);
                }
            });
        } catch (Exception e) {
        }

        // Folder cleanup runs on the shared thread pool, off the main thread.
        MailThreadPool.getPool().execute(new CleanupFolderDB(this));
        new CheckAppInfoTask().execute();

        // The orientation must be stored before updateLayout, which chooses the panes and menu
        // offset from it.
        orientation = getResources().getConfiguration().orientation;
        updateLayout();

        checkDaumMaintenance();

        logLifeCycle("onCreate end");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back to this activity, for example from a settings screen, checks the
        // background-data restriction again.
        showDataRestrictedPopup();
    }

    /**
     * Filled by checkPermissions with one result per permission and read by onPermissionChecked;
     * it stays empty below API 23.
     */
    HashMap<String, Integer> permissionResults = new HashMap<String, Integer>();

    /**
     * Checks the storage, contacts and phone-state permissions and, at most once per install,
     * explains them in a dialog. Each path ends in showDataRestrictedPopup, either directly or
     * through onPermissionChecked, so the data-saver prompt comes after the permission prompt.
     * Below API 23 permissions are granted at install, so the check is skipped.
     */
    private void checkPermissions() {
        if (Build.VERSION.SDK_INT >= 23) {
            permissionResults.clear();

            permissionResults.put(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            );
            permissionResults.put(
                    Manifest.permission.READ_CONTACTS,
                    ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS)
            );
            permissionResults.put(
                    Manifest.permission.READ_PHONE_STATE,
                    ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
            );

            // Once this flag is set, denied permissions no longer bring up the dialog.
            final boolean alarmShownAlready = PreferenceUtils.getBooleanSharedPreference(getApplicationContext(), "permission_alarm_shown", false);

            // One denied permission is enough to show the dialog or, if it was shown before, to go
            // straight to onPermissionChecked.
            if (permissionResults.values().contains(PackageManager.PERMISSION_DENIED)) {
                if (!alarmShownAlready) {
                    StringBuilder builder = new StringBuilder();
                    builder.append("\n");
                    builder.append("\u2022 " + getString(R.string.permission_storage));
                    builder.append("\n");
                    builder.append("\u2022 " + getString(R.string.permission_contact));
                    builder.append("\n");
                    builder.append("\u2022 " + getString(R.string.permission_phone));

                    String title = getString(R.string.permission_title);
                    String permissionList = builder.toString();

                    String desc2 = getString(R.string.permission_desc2);
                    // The text is the bullet list, which begins with a newline, then two newlines,
                    // then desc2; the span offsets below depend on this exact layout.
                    String permission = builder.toString() + "\n\n" + desc2;

                    SpannableString spannedText = new SpannableString(permission);
                    // Span offsets for a list of length L: index 0 is the leading newline, shrunk
                    // to 0.7; index L+1 is the second separating newline, shrunk to 0.5; L+2 up to
                    // L+2+desc2 length covers the desc2 text, shown at 0.85.
                    spannedText.setSpan(new RelativeSizeSpan(0.7f), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannedText.setSpan(new RelativeSizeSpan(0.5f), permissionList.length()+1, permissionList.length()+2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannedText.setSpan(new RelativeSizeSpan(0.85f), permissionList.length()+2, permissionList.length()+desc2.length()+2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    // Keeps the guide layer in place while the dialog is up; onPermissionChecked
                    // turns this off again.
                    GuideHelper.setSkipRemoveLayer(true);

                    Dialog dialog = new MailDialog.Builder(this)
                    .setTitle(title)
                    .setMessage(R.string.permission_desc)
                    .setSubMessage(spannedText)
                    .setPositiveButton()
                    .setNegativeButton(R.string.setting_title)
                    .setOnButtonClickListener(new MailDialog.OnButtonClickListener() {
                        @Override
                        public void onClick(Dialog dialog, int which) {
                            // The settings button opens the app's detail settings without setting
                            // the shown flag, so the dialog can return the next time this check
                            // runs.
                            if (which == DialogInterface.BUTTON_NEGATIVE) {
                                Intent permissionSettings= new Intent()
                                .setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                                .addCategory(Intent.CATEGORY_DEFAULT)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                .setData(Uri.parse("package:" + getPackageName()));
                                startActivity(permissionSettings);
                            } else {
                                // Confirming or cancelling marks the dialog as shown for good and
                                // moves on to the next prompt.
                                PreferenceUtils.putSharedPreference(getApplicationContext(), "permission_alarm_shown", true);
                                onPermissionChecked();
                            }
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            PreferenceUtils.putSharedPreference(getApplicationContext(), "permission_alarm_shown", true);
                            onPermissionChecked();
                        }
                    })
                    .setMessageGravity(Gravity.LEFT)
                    .create();
                    dialog.show();
                } else {
                    onPermissionChecked();
                }
            } else {
                showDataRestrictedPopup();
            }
        } else {
            showDataRestrictedPopup();
        }
    }

    /**
     * Continues after the permission dialog, or after returning with request code 1024, and ends
     * in the data-saver prompt. The phone-state result is read from permissionResults, which
     * checkPermissions fills beforehand.
     */
    void onPermissionChecked() {
        final Integer permission = permissionResults.get(Manifest.permission.READ_PHONE_STATE);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            PushLibraryCallbackManager.getInstance().registerForPushNoti(this);
        }
        GuideHelper.setSkipRemoveLayer(false);
        showDataRestrictedPopup();
    }

	/**
	 * Returns true while the last data-saver prompt is inside the check interval: ten minutes in
	 * debug builds, fourteen days otherwise. For example, a prompt shown three days ago gives now
	 * minus ignoreTime of about 259,200,000 ms, below 1,209,600,000 ms, so the check is skipped. A
	 * stored value of 0 always counts as expired.
	 */
	private boolean shouldSkipDataSaverCheck(){
		long ignoreTime;
		try{
			ignoreTime = PreferenceUtils.getLongSharedPreference(getApplicationContext(), "dataRestrictedPopupIgnore", 0L);
		}catch(NumberFormatException e){
			e.printStackTrace();
			ignoreTime = 0L;
		}

		final long now = new Date().getTime();
		final long checkInterval = BuildSettings.getInstance().isDebug() ? 10*60*1000L : 14*24*60*60*1000L;
		if(now - ignoreTime > checkInterval) {
			LogUtils.d(TAG, "datasaver need check");
			return false;
		}
		LogUtils.d(TAG, "datasaver ignore check");
		return true;
	}

    /**
     * Warns about background data restriction on API 24 and above, at most once per check
     * interval, and only when no dialog is already showing.
     */
    private void showDataRestrictedPopup(){
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // 3: background data is restricted for this app
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N &&
                !shouldSkipDataSaverCheck() &&
                !(dialog != null && dialog.isShowing()) &&
                MailConnectivityManager.getRestrictBackgroundStatus(connectivityManager) == 3){
            final Intent settingsIntent = new Intent(Settings.ACTION_IGNORE_BACKGROUND_DATA_RESTRICTIONS_SETTINGS, Uri.parse("package:"+getPackageName()));
            final Intent detailsSettingsMarshmallow = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:"+getPackageName()));
            final Intent dataUsageSettings = new Intent(Intent.ACTION_MAIN)
                    .setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$DataUsageSummaryActivity"));

            // The timestamp is written before the dialog is built, so the interval restarts
            // whatever the user chooses, and even if no settings screen can handle the intent.
            PreferenceUtils.putSharedPreference(getApplicationContext(), "dataRestrictedPopupIgnore", new Date().getTime());

            final MailDialog.Builder alertDialogBuilder = new MailDialog.Builder(this)
            .setTitle(getString(R.string.notice));

            alertDialogBuilder.setMessage(R.string.data_saver_waring_main);

            final MailDialog.Builder builder;

            // A dialog is built only when some activity resolves the restriction settings intent;
            // otherwise no dialog appears.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && settingsIntent.resolveActivity(getPackageManager()) != null){
                alertDialogBuilder.setSubMessage(getString(R.string.data_saver_waring_sub));
                alertDialogBuilder.setNegativeButton(R.string.setting_title)
                .setPositiveButton();
                builder = alertDialogBuilder;
            }else{
                builder = null;
            }

            if(builder != null){
                alertDialogBuilder.setMessageGravity(android.view.Gravity.LEFT)
                .create();

                builder.setOnButtonClickListener(new MailDialog.OnButtonClickListener() {
                    @Override
                    public void onClick(Dialog dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_NEGATIVE:
                                // Only the settings button starts an activity; every button
                                // dismisses the dialog.
                                startActivity(settingsIntent);
                                break;
                        }

                        dialog.dismiss();
                    }
                });

                // Storing the dialog in the shared dialog field lets the isShowing check above
                // block a second popup.
                dialog = builder.create();
                dialog.show();
            }

            // The refuse count is reset whenever the restriction is detected outside the ignore
            // window, whether or not a dialog was shown.
            DetectRestrictedBackgroundData.getInstance().resetRefuseCount();
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Menu setup is posted with a 10 ms delay instead of running at once when the window is
        // attached.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                initMenu();
            }
        }, 10L);
    }

    /**
     * Uses commitAllowingStateLoss so that a reading-pane change arriving after state was saved
     * does not throw.
     */
    private void showReadFragment(BaseFragment fragment) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.read_frame, fragment);
        ft.commitAllowingStateLoss();
    }

    @Override
    public ReadBaseFragment getReadBaseFragment() {
        return readFragment;
    }

    @Override
    public void onSelectListMessage(SFolder folder, SMessage selectedMsg, List<SMessage> messageList) {
        if (selectedMsg instanceof DaumSentNotiMessage) {
            goSentNotiMessage(folder, (DaumSentNotiMessage) selectedMsg);
        } else {
            selectedMessage = selectedMsg;
            long[] messages = MessageUtils.getMessageIds(messageList);
            if (tableView) {
                boolean expanded = orientation == Configuration.ORIENTATION_PORTRAIT;
                if (readFragment == null) {
                    readFragment = ReadBaseFragment.newInstance(folder, selectedMsg, messages, true, expanded);
                    showReadFragment(readFragment);
                } else {
                    readFragment.setMessage(folder, selectedMsg, messages);
                }

                if (expanded) {
                    Animation anim = AnimationUtils.loadAnimation(this, R.anim.pop_in);
                    readContainer.setVisibility(View.VISIBLE);
                    listContainer.setVisibility(View.GONE);
                    readContainer.startAnimation(anim);
                }
            } else {
                ActivityUtils.readMessageFromList(this, folder, selectedMsg, messages);
            }
        }
    }

    @Override
    public void onChangeListMessage(SMessage lastReadMessage) {
        if (readFragment != null) {
            readFragment.onChangeMessageStatus();
        }
    }

    @Override
    public void onChangeMessageList(SFolder folder, SMessage selectMsg, List<SMessage> messageList) {
        long[] messages = MessageUtils.getMessageIds(messageList);
        if (selectMsg == null || !ArrayUtils.contains(messages, selectMsg.getId())) {
            showEmptyReadFragment();
        } else if (readFragment != null) {
            readFragment.setMessage(folder, selectMsg, messages);
        }
    }

    @Override
    public void onSelectMessage(SMessage message) {
        if (message != null && selectedMessage != null && selectedMessage.getId() != message.getId() && messageListFragment != null) {
            messageListFragment.setSelectedMessage(message);
            messageListFragment.updateMessage(message);
        }
        selectedMessage = message;
    }

    @Override
    public void onChangeMessage(SMessage message) {
        if (messageListFragment != null) {
            messageListFragment.updateMessage(message);
        }
    }

    @Override
    public void onRemoveMessage(SMessage message) {
        if (selectedMessage != null && selectedMessage.getId() == message.getId()) {
            selectedMessage = null;
            updateLayout();
        }
        updateMessages();
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                showEmptyReadFragment();
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (currentFolder != null) {
            // Saved under the "folder" key that onCreate restores.
            outState.putSerializable("folder", currentFolder);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Handles a VIEW intent with the app's scheme and a "folder" or "message" namespace. A missing
     * accountId becomes 0 and a malformed one returns false. An unknown account sends the user to
     * the start screen and returns false. A known account returns true even when folderId or
     * folderType is missing or invalid, in which case currentFolder is left as it was.
     */
    private boolean handleViewIntent(Intent intent) {
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri data = intent.getData();
            if (data != null) {
                String scheme = data.getScheme();
                SchemeActorRequest actorRequest = new SchemeActorRequest(data);
                String namespace = actorRequest.getNamespace();
                if ("daummail".equals(scheme) && ("folder".equals(namespace) || "message".equals(namespace))) {
                    String accountStringid = actorRequest.getParam("accountId");
                    long accountId;
                    try {
                        accountId = StringUtils.isNotEmpty(accountStringid) ? Long.parseLong(accountStringid) : 0;
                    } catch (NumberFormatException e) {
                        return false;
                    }
                    Account viewAccount = AccountManager.getInstance().getAccount(accountId);

                    if (viewAccount != null) {
                        String folderId = actorRequest.getParam("folderId");
                        String folderType = actorRequest.getParam("folderType");
                        SFolder folder = null;
                        if (!(SStringUtils.isEmpty(folderId) || SStringUtils.isEmpty(folderType))) {
                            try {
                                folder = SFolderUtils.getFolder(getApplicationContext(), viewAccount, Integer.parseInt(folderId), SFolderFactory.getFolderClass(Integer.parseInt(folderType)));
                            } catch (NumberFormatException e) {
                                folder = null;
                            }
                        }

                        if (folder != null) {
                            currentFolder = folder;
                        }

                        return true;
                    } else {
                        ActivityUtils.goStart(this);
                    }
                }
            }
        }
        return false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        MailApplication.getInstance().setBackground(false);

        if (!ensureAccount()) {
            return;
        }

        showEmptyReadFragment();

        folderListRequested = false;
        if (messageListFragment != null) {
            currentFolder = null;
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.remove(messageListFragment);
            // The commit can throw IllegalStateException while the activity is being torn down;
            // the exception is ignored and the reference is cleared anyway.
            try {
                ft.commitAllowingStateLoss();
            } catch (IllegalStateException e) {
            }

            messageListFragment = null;
        }

        handleViewIntent(intent);
        replaceMenu();

        checkDaumMaintenance();
    }

    private boolean loadAccount() {
        account = AccountManager.getInstance().getAccount();
        return account != null;
    }

    /**
     * Reloads the current account each time; when none exists, goes to the start screen, clears
     * the back stack and finishes, returning false so callers stop.
     */
    private boolean ensureAccount() {
        if (!loadAccount()) {
            ActivityUtils.goStart(this);
            removeBackStack();
            finish();
            return false;
        }
        return true;
    }

    /**
     * Opens the default folder right away only if folders are known locally or the account is
     * combined; otherwise opening waits for the menu's load callback. It also tunes the sliding
     * menu, asks for old drafts two seconds later and shows the first evaluation prompt.
     */
    private void initMenu() {
        menuInitialized = true;

        if (account != null) {
            if (account.isCombined() || FolderDAO.getInstance().hasFolder(getApplicationContext(), account)) {
                goDefaultFolder();
            }

            logLifeCycle("initMenu start");

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    MailApplication.getInstance().requestDraftAsyncForOldAppversion(MailActivity.this);
                }
            }, 2000L);

            slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
            slidingMenu.setShadowDrawable(R.drawable.sliding_default_shadow);
            slidingMenu.setFadeDegree(0.35f);
            slidingMenu.setTouchModeAbove(1);
            slidingMenu.setOnOpenListener(new SlidingMenu.OnOpenListener() {
                @Override
                public void onOpen() {
                    menuFragment.onOpen();
                }
            });
            try {
                // The swipe-archive setting is switched on and, for swipe type 0, an event is
                // logged first; because the flag is set afterwards, this block runs once per
                // setting state. Any error here is ignored so menu setup can continue.
                if (!EnvManager.getInstance().isUseSwipeForArchive()) {
                    if (EnvManager.getInstance().getSwipeType() == 0) {
                        String theToken = PreferenceUtils.getSharedPreference(this, "deviceToken", "");
                        TrackedLogManager.sendEvent("MAIN", getClass().getSimpleName(), "swipeenv", String.format("{'savedToken':'%s'}", theToken));
                        LogUtils.i(TAG, "UseSwipeForArchive : swipeenv");
                    }
                    EnvManager.getInstance().setUseSwipeForArchive(true);
                }
            } catch (Throwable throwable) {
            }


            logLifeCycle("initMenu end");
            showEvaluate(1);


        } else {
            ActivityUtils.goStart(this);
        }
    }

    public boolean isAlive() {
        return resumed;
    }

    @Override
    protected void onResume() {
        logLifeCycle("onResume start");
        super.onResume();
        if (!ensureAccount()) {
            return;
        }

        loadingView.startAnimation();

        // When this reports a changed layout setting, the list refreshes below are skipped.
        boolean changeOption = checkOnChangeLayoutSetting();

        if (messageListFragment != null) {
            if (toastPending) {
                DToast.getInstance().show();
                toastPending = false;
            }


            if (needsMessageUpdate) {
                if (!changeOption) {
                    updateMessages();
                }
            } else if (MailApplication.getInstance().getEmptyFolder() != null) {
                if(!changeOption && messageListFragment.getFolder().getClass().equals(MailApplication.getInstance().getEmptyFolder())){
                    updateMessages();
                }
            } else if (MailApplication.getInstance().isBackground() && messageListFragment != null) {
                messageListFragment.loadNewLocalMessage();
            }
        }
        MailApplication.getInstance().setBackground(false);
        MailApplication.getInstance().getEmptyFolder(null);
        if (reloadRequested) {
            reloadRequested = false;
            reloadMessageList(true, false, currentFolder);
        }
        resumed = true;

        logLifeCycle("onResume end");
    }

    @Override
    protected void onChangeLayoutSetting(boolean option1, boolean option2, boolean option3) {
        super.onChangeLayoutSetting(option1, option2, option3);
        if (option1) {
            replaceMenu();
        }
        if ((option1 || option2 || option3) && messageListFragment != null) {
            messageListFragment.initList(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(loadingView != null) {
            loadingView.stopAnimation();
        }
        resumed = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(loadingView != null) {
            loadingView.stopAnimation();
        }
        // Only a finishing activity removes its fragments; on a configuration change they are left
        // for the fragment manager to restore.
        if(this.isFinishing()){
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            Fragment listFragment = getSupportFragmentManager().findFragmentById(R.id.list_frame);
            Fragment readFragment = getSupportFragmentManager().findFragmentById(R.id.read_frame);
            Fragment menuFragment = getSupportFragmentManager().findFragmentById(R.id.menu_frame);
            try{
                if(null != listFragment){
                    ft.remove(listFragment);
                }
                if(null != readFragment){
                    ft.remove(readFragment);
                }
                if(null != menuFragment){
                    ft.remove(menuFragment);
                }
                ft.commitAllowingStateLoss();
            }catch(IllegalStateException e){
                e.printStackTrace();
            }
        }
        // Undoes the listener registration made in onCreate.
        MailApplication.getInstance().getMailServiceConnector().removeListener(this);

    }

    @Override
    protected void onStop() {
        logLifeCycle("onStop");
        super.onStop();
    }

    @Override
    protected void onStart() {
        logLifeCycle("onStart");
        // The flag is consumed before restarting, so the redirect to the start screen happens
        // once.
        if(PreferenceUtils.getBooleanSharedPreference(this, "googleAccountRemovedRestartActivity", false)){
            LogUtils.d(TAG," = KEY_GOOGLE_ACCOUNT_REMOVED restart =");
            PreferenceUtils.putSharedPreference(this, "googleAccountRemovedRestartActivity", false);
            ActivityUtils.goStart(this);
            finish();
        }
        super.onStart();
    }

    public boolean isMenuShowing() {
        return slidingMenu != null ? slidingMenu.isMenuShowing() : false;
    }

    public void showMenu() {
        if (slidingMenu != null && !isMenuShowing()) {
            toggleMenu();
        }
    }

    public void closeMenu() {
        // In tableView landscape the menu is not closed by this call; everywhere else an open menu
        // is toggled shut.
        if (slidingMenu != null && isMenuShowing() && (!tableView || orientation == Configuration.ORIENTATION_PORTRAIT)) {
            slidingMenu.toggle();
        }
    }

    public void toggleMenu() {
        if (slidingMenu != null) {
            slidingMenu.toggle();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.menu_btn:
            showMenu();
            // Set after showMenu so the opened listener can tell a click from a swipe.
            menuOpenedByClick = true;
            break;
        case R.id.write_btn:
            sendClick("write");
            ActivityUtils.write(this);
            break;
        default:
            // Other views, such as the share items built for the update dialog with this activity
            // as their listener, are handled by ShareUtils.
            ShareUtils.onClick(this, v);
        }
    }

    /**
     * Does nothing when a list is already shown, so repeated menu loads do not replace the user's
     * folder. Prefers a restored or intent folder over the account default.
     */
    private void goDefaultFolder() {
        if (messageListFragment == null) {
            if (currentFolder == null) {
                currentFolder = account.getSettings().getDefaultFolder();
            }
            goFolder(currentFolder);
        }
    }

    /**
     * Builds a fresh menu fragment for the current account. Its load callback shows the loading
     * view when a non-combined account has no folders yet, otherwise opens the default folder if
     * no list exists, and then requests the server folder list once. Errors are logged and the old
     * menu stays.
     */
    void replaceMenu() {
        try {
            menuFragment = MenuFactory.create(account);
            menuFragment.setOnMenuLoadListener(new MenuFragment.OnMenuLoadListener() {
                @Override
                public void onLoad(List<SFolder> folderList) {

                    if (folderList.size() <= 0 && !account.isCombined()) {
                        loadingView.setVisibility(View.VISIBLE);
                    } else if (messageListFragment == null) {
                        goDefaultFolder();
                    }

                    if (!folderListRequested) {
                        requestFolderList();
                    }
                }
            });

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.menu_frame, menuFragment);
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
            LogUtils.w(TAG, "replaceMenu", e);
        }
    }

    private void requestFolderList() {
        try {
            // Service message 511 carries a folder-list sync request; folderListRequested is set
            // only after the send succeeded.
            MailApplication.getInstance().getMailServiceConnector().send(511,
                    SyncModel.getFolderListData(account.getId(), false));
            folderListRequested = true;
        } catch (RemoteException e) {
            LogUtils.e(TAG, "SYNC_FOLDERLIST_ERROR", e);
        }
    }

    /**
     * The four syncMessageList methods send the same message code with different request data: a
     * start index, a start index with a count, per-account start positions, or positions with a
     * count. Each returns false only when the service call throws RemoteException.
     */
    private boolean syncMessageListByIndex(long folderId, int folderType, int startIndex) {
        try {
            LogUtils.i("MORE_SYNC", "#MailActivity syncMessageList startIndex: "+startIndex);
            MailApplication.getInstance().getMailServiceConnector().send(511,
                    SyncModel.getFolderData(account.getId(), folderId, folderType, startIndex));
            return true;
        } catch (RemoteException e) {
            LogUtils.e(TAG, "SYNC_MESSAGELIST_ERROR", e);
        }
        return false;
    }

    private boolean syncMessageListByCount(long folderId, int folderType, int startIndex, int requestCount) {
        try {
            LogUtils.i("MORE_SYNC", "#MailActivity syncMessageList startIndex: "+startIndex+", requestCount:"+requestCount);
            MailApplication.getInstance().getMailServiceConnector().send(511,
                    SyncModel.getFolderData(account.getId(), folderId, folderType, startIndex, requestCount));
            return true;
        } catch (RemoteException e) {
            LogUtils.e(TAG, "SYNC_MESSAGELIST_ERROR", e);
        }
        return false;
    }

    private boolean syncMessageListByAccounts(long folderId, int folderType, ArrayList<AccountStartModel> accountStartModel) {
        LogUtils.i("MORE_SYNC", "#MailActivity syncMessageList accountStartModel");
        try {
            MailApplication.getInstance().getMailServiceConnector().send(511,
                    SyncModel.getFolderData(account.getId(), folderId, folderType, accountStartModel));
            return true;
        } catch (RemoteException e) {
            LogUtils.e(TAG, "SYNC_MESSAGELIST_ERROR", e);
        }
        return false;
    }

    private boolean syncMessageListByAccountsCount(long folderId, int folderType, ArrayList<AccountStartModel> accountStartModel, int requestCount) {
        LogUtils.i("MORE_SYNC", "#MailActivity syncMessageList accountStartModel requestCount:" + requestCount);
        try {
            MailApplication.getInstance().getMailServiceConnector().send(511,
                    SyncModel.getFolderData(account.getId(), folderId, folderType, accountStartModel, requestCount));
            return true;
        } catch (RemoteException e) {
            LogUtils.e(TAG, "SYNC_MESSAGELIST_ERROR", e);
        }
        return false;
    }

    @Override
    public void stopSyncMessageList(SFolder folder) {
        LogUtils.i("MORE_SYNC", "#MailActivity syncMessageList stopSyncMessageList");
        try {
            MailApplication.getInstance().getMailServiceConnector().send(525,
                    SyncModel.getFolderData(account.getId(), folder.getId(), SFolderFactory.getFolderType(folder)));
        } catch (RemoteException e) {
            LogUtils.e(TAG, "SYNC_MESSAGELIST_ERROR", e);
        }
    }

    @Override
    public boolean connectMessageList(SFolder folder, int startIndex, int requestCount) {
        boolean result = false;
        if (folder != null && (account != null || loadAccount())) {
            // POP3일 때 로컬 데이터가 있으면 다시 sync하지 않는다.
            boolean needSync = !(account.isIncomingPop3() && MessageDAO.getInstance().getMessagesCount(this, account.getId(),
                    folder.getId()) > 0);

            // account에 따라 sync
            if (needSync) {
                needSync = account.isPushEnabled() && account.getSettings().isUseImapPush()
                        || account.getSettings().getSyncInterval() != 0;
            }

            if (needSync) {
                syncMessageListByCount(folder.getId(), SFolderFactory.getFolderType(folder), startIndex, requestCount);
                try {
                    // A failed folder update is logged and the sync still counts as started.
                    FolderDAO.getInstance().updateFolder(this, folder);
                } catch (Exception e) {
                    LogUtils.e(TAG, folder + " update fail", e);
                }
                result = true;
            }
        }
        return result;
    }

    /**
     * Resets and forgets the current reading fragment, so the next selection creates a new one
     * instead of reusing it.
     */
    void showEmptyReadFragment() {
        if (readFragment != null) {
            readFragment.resetFragments();
            readFragment = null;
        }
        showReadFragment(new EmptyFragment());
    }

    @Override
    public void goFolder(String folderName) {
        if (!SStringUtils.isEmpty(folderName)) {
            SFolder folder = null;
            if (menuFragment != null) {
                folder = menuFragment.getFolder(folderName);
            }

            if (folder != null) {
                goFolder(folder);
            } else {
                new FolderCommand(getApplicationContext()).setParams(folderName).setCallback(new CommandCallback() {
                    @Override
                    public void success(Object folder) {
                        goFolder((SFolder) folder);
                    }
                }).execute(this);
            }
        }
    }

    @Override
    public void goFolder(SFolder folder) {
        if (folder != null) {
            messageListFragment = ListFragmentFactory.create(folder, this);
            AbstractMessageListFragment fragment = messageListFragment;
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.list_frame, fragment);
            try {
                ft.commitAllowingStateLoss();
            } catch (IllegalStateException e) {
            }
            currentFolder = folder;
            selectedMessage = null;
            if (tableView) {
                showEmptyReadFragment();
            }
        }
    }

    @Override
    public void reloadMenu(boolean local, boolean server) {
        if (local && menuFragment != null) {
            menuFragment.reloadMenu();
        }
        if (server) {
            requestFolderList();
        }
    }

    @Override
    public boolean reloadMessageList(boolean isOpenDraft, boolean isSync, SFolder folder) {
        LogUtils.i("MORE_SYNC", "#MailActivity reloadMessageList");
        if (folder != null) {
            if (messageListFragment != null && messageListFragment.getFolder() != null && messageListFragment.getFolder().getId() == folder.getId()) {
                if (isOpenDraft) {
                    Message msg = new Message();
                    msg.what = 205;
                    msg.setData(SyncModel.getFolderData(account.getId(), folder.getId(), SFolderFactory.getFolderType(folder),
                            true));
                    this.onMessageReceive(msg);
                }

                if (isSync) {
                    return syncMessageListByIndex(folder.getId(), SFolderFactory.getFolderType(folder), 0);
                }
            }
        }
        return false;
    }

    /**
     * The more methods page further into a folder and return whether the sync request reached the
     * service.
     */
    @Override
    public boolean more(SFolder folder, int startIndex) {
        LogUtils.i("MORE_SYNC","[FOLDER_SYNC] #MailActivity more folder:"+folder+", startIndex:"+startIndex);
        return syncMessageListByIndex(folder.getId(), SFolderFactory.getFolderType(folder), startIndex);
    }

    @Override
    public boolean more(SFolder folder, int startIndex, int requestCount) {
        LogUtils.i("MORE_SYNC","[FOLDER_SYNC] #MailActivity more folder:"+folder+", startIndex:"+startIndex+", requestCount:"+requestCount);
        return syncMessageListByCount(folder.getId(), SFolderFactory.getFolderType(folder), startIndex, requestCount);
    }

    @Override
    public boolean more(SFolder folder, ArrayList<AccountStartModel> accountStartModel) {
        LogUtils.i("MORE_SYNC","[FOLDER_SYNC] #MailActivity more folder:"+folder+", accountStartModels:size" + accountStartModel.size());
        return syncMessageListByAccounts(folder.getId(), SFolderFactory.getFolderType(folder), accountStartModel);
    }

    @Override
    public boolean more(SFolder folder, ArrayList<AccountStartModel> accountStartModel, int requestCount) {
        LogUtils.i("MORE_SYNC","[FOLDER_SYNC] #MailActivity more folder:"+folder+", accountStartModels:size" + accountStartModel.size() + ", requestCount:"+requestCount);
        return syncMessageListByAccountsCount(folder.getId(), SFolderFactory.getFolderType(folder), accountStartModel, requestCount);
    }

    @Override
    public void onMessageReceive(Message msg) {
        // these events are handled here only and not passed on to the menu and list fragments
        switch (msg.what) {
        case 501:
            return;
        case 511:
            // Marks a reload for the next onResume; a later 513 cancels it.
            reloadRequested = true;
            return;
        case 513:
            reloadRequested = false;
            return;
        case 515:
            // Sync failure, maintenance, auth and resource errors stop the loading animation and,
            // unlike the early returns above, still reach the fragments below.
            Toast.makeText(getApplicationContext(), R.string.error_sync_fail, Toast.LENGTH_LONG).show();
            loadingView.stopAnimation();
            break;
        case 518:
            // 메일 점검 중일 때
            Bundle bundle = msg.getData();
            String errorMsg = bundle.getString("keyMaintainance");
            String errorTmp = getResources().getString(R.string.error_maintenance);

            final String mainTxt = errorTmp + "\n" + errorMsg;
            Toast.makeText(getApplicationContext(), mainTxt, Toast.LENGTH_LONG).show();
            loadingView.stopAnimation();
            break;
        case 516:
            loadingView.stopAnimation();
            long uxTime = System.currentTimeMillis();
            // Full auth dialogs are spaced at least 2 × 1000 × 60 × 60 = 7,200,000 ms apart. An
            // error 30 minutes after the last dialog only shows a toast, and only when the screen
            // is resumed and the sync type is 2.
            if (uxTime - lastAuthErrorTime > 2 * 1000 * 60 * 60) {
                long accountId = SyncModel.getInstance(msg.getData()).getAccountId();
                Account authErrorAccount = AccountManager.getInstance().getAccount(accountId);
                String title = authErrorAccount != null ? authErrorAccount.getDisplayName() : getString(R.string.notice);

                final String subMessage = getString(R.string.error_auth_account_sub_format, 2);
                dialog = new MailDialog.Builder(this).setTitle(title).setLoginButton().setMessage(R.string.error_auth_account_format)
                        .setSubMessage(subMessage).setOnButtonClickListener(new MailDialog.OnButtonClickListener() {
                            @Override
                            public void onClick(Dialog dialog, final int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    ActivityUtils.goStart(MailActivity.this);
                                }
                                dialog.dismiss();
                            }
                        }).create();
                dialog.show();
                lastAuthErrorTime = uxTime;
            } else {
                SyncModel syncModel = SyncModel.getInstance(msg.getData());
                if(resumed && syncModel.getSyncType() == 2){
                    DToast dToast = DToast.getInstance();
                    dToast.makeText(getString(R.string.error_auth_account_simple_message), 2000).setType(0).show();
                }
            }
            break;
        case 521:
            Toast.makeText(getApplicationContext(), msg.getData().getInt("errorMsgResource"), Toast.LENGTH_LONG).show();
            loadingView.stopAnimation();
            break;
        default:
            break;
        }
        if (menuFragment instanceof OnMessageListener) {
            // Every message code not returned above reaches both the menu and the list; a failure
            // in the list handler is printed and ignored.
            menuFragment.onMessageReceive(msg);
        }
        if (messageListFragment instanceof OnMessageListener) {
            try {
                ((OnMessageListener) messageListFragment).onMessageReceive(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Three request codes mark the list for refresh at resume. With data, the returned
        // useToast extra queues a toast; without data, codes 994 and 998 show evaluation prompts 2
        // and 3 instead, and 991 does nothing more.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case 991:
            case 994:
            case 998:
                needsMessageUpdate = true;
                if (data != null) {
                    toastPending = data.getBooleanExtra("useToast", false);
                } else if (requestCode == 994) {
                    showEvaluate(2);
                } else if (requestCode == 998) {
                    showEvaluate(3);
                }
                break;
            }
        }

        if(requestCode == 1024){
            onPermissionChecked();
        }
        // Covers a result arriving before the delayed initMenu call has run.
        if (!menuInitialized) {
            initMenu();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        if(!checkBack()) {
            if (slidingMenu != null && slidingMenu.isMenuShowing()) {
                slidingMenu.toggle();
            } else if (messageListFragment != null && messageListFragment.isChecked()) {
                messageListFragment.checkAll(false);
            } else if (messageListFragment != null && messageListFragment.isFilterStarted()) {
                messageListFragment.hideFilter();
            } else if (selectedMessage != null && !isListAppeared()) {
                onChangeReadStatus(false, false);
            } else {
                long current = System.currentTimeMillis();
                long gapTime = current - lastBackPressTime;
                if (0 <= gapTime && 5000 >= gapTime) {
                    FileLogUtil.WriteLog("v", TAG, "realClose flush log string array", true);
                    MailApplication.getInstance().updateCount();
                    MailApplication.getInstance().unregisterDownloadReceiver();
                    finish();
                } else {
                    lastBackPressTime = current;
                    toast(R.string.app_destroy_check);
                }
            }
        }

    }

    public boolean isListAppeared() {
        return listContainer.getVisibility() == View.VISIBLE;
    }

    /**
     * Closing the reader with isClose false clears the selection and animates the reader away, and
     * the list is shown again only when the animation ends. With isClose true, a requested toast
     * is shown now; otherwise toastPending leaves it for onResume. The list is refreshed in both
     * cases.
     */
    public void onChangeReadStatus(boolean useToast, boolean isClose) {
        toastPending = useToast;
        if (!isClose) {
            selectedMessage = null;
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.pop_out);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation anim) {
                }

                @Override
                public void onAnimationRepeat(Animation anim) {
                }

                @Override
                public void onAnimationEnd(Animation anim) {
                    readContainer.setVisibility(View.GONE);
                    listContainer.setVisibility(View.VISIBLE);
                }
            });
            readContainer.startAnimation(anim);
        } else if (useToast) {
            DToast.getInstance().show();
            toastPending = false;
        }
        updateMessages();
    }

    private void checkDaumMaintenance() {
        // Only accounts of the provider checked here are queried; a non-empty string result is
        // shown in a notice dialog, and an empty or non-string result shows nothing.
        if (account != null && account.getServiceProvider() == MailServiceProvider.DAUM) {
            new DaumAPIMaintenanceCommand(this, account).setCallback(new CommandCallback() {
                @Override
                public void success(Object data) {
                    if (data instanceof String && !TextUtils.isEmpty((String) data)) {
                        final String subMessage = getString(R.string.error_maintenance) + "\n" + data;
                        dialog = new MailDialog.Builder(MailActivity.this).setTitle(getString(R.string.notice)).setPositiveButton()
                                .setMessage(R.string.error_maintenance_account_list)
                                .setSubMessage(subMessage)
                                .setOnButtonClickListener(new MailDialog.OnButtonClickListener() {
                                    @Override
                                    public void onClick(Dialog dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).create();
                        dialog.show();
                    }
                }
            }).execute(this);
        }
    }

    public void updateMessages() {
        if (messageListFragment != null) {
            messageListFragment.updateMessages();
        }
    }

    @Override
    protected int[] getOptionsMenu() {
        return new int[] {R.id.popup_menu_write, R.id.popup_menu_font_theme, R.id.popup_menu_config};
    }

    @Override
    public void onMenuClick(int id) {
        switch (id) {
        case R.id.popup_menu_font_theme:
            sendClick("menu fonttheme");
            String[] fontSize = getResources().getStringArray(R.array.setting_font_size);
            android.content.DialogInterface.OnClickListener firstListener = new android.content.DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    EnvManager.getInstance().setFontTheme(which);
                    dialog.dismiss();

                    onChangeLayoutSetting(false, false, true);
                }
            };
            SettingDetailListAdapter fontSizeAdapter = new SettingDetailListAdapter(getApplicationContext(), fontSize);
            fontSizeAdapter.setSelectedItemPosition(EnvManager.getInstance().getFontTheme());

            dialog = new MailDialog.Builder(MailActivity.this).setTitle(getString(R.string.setting_view_fontSize))
                    .setAdapter(fontSizeAdapter, firstListener).create();
            dialog.show();
            break;
        default:
            super.onMenuClick(id);
            break;
        }
    }

    /**
     * Unlike onSelectListMessage, tableView always creates a new reading fragment here, built from
     * the uid, address, message id and check code instead of an id list.
     */
    public void goSentNotiMessage(SFolder folder, DaumSentNotiMessage selectedMsg) {
        selectedMessage = selectedMsg;
        long uid = selectedMsg.getUid();
        String toAddr = selectedMsg.getToAddr();
        String msgId = selectedMsg.getMsgId();
        char checkCode = selectedMsg.getCheckCode();

        if (tableView) {
            boolean expanded = orientation == Configuration.ORIENTATION_PORTRAIT;
            readFragment = ReadBaseFragment.newInstance(folder, uid, toAddr, msgId, checkCode, true, false, expanded);
            showReadFragment(readFragment);

            if (expanded) {
                Animation anim = AnimationUtils.loadAnimation(this, R.anim.pop_in);
                readContainer.setVisibility(View.VISIBLE);
                listContainer.setVisibility(View.GONE);
                readContainer.startAnimation(anim);
            }
        } else {
            ActivityUtils.readSentNotiMessage(this, folder, uid, toAddr, msgId, checkCode);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        orientation = newConfig.orientation;
        updateLayout();

        GuideHelper.setSkipRemoveLayer(false);
        GuideHelper.removeLayer();
    }

    /**
     * Recomputes tableView and pane visibility from orientation and selectedMessage. Landscape
     * tableView shows both panes; tableView portrait shows only the reader when a message is
     * selected, else only the list; without tableView the reader pane stays hidden. readContainer
     * and slidingMenu are assigned with listContainer in onCreate, so the listContainer check
     * covers them.
     */
    private void updateLayout() {
        tableView = getResources().getBoolean(R.bool.is_table_view);
        if (listContainer != null) {
            listContainer.setLayoutParams(new LinearLayout.LayoutParams(getResources()
                    .getDimensionPixelSize(R.dimen.maillist_width), LinearLayout.LayoutParams.MATCH_PARENT));

            if(messageListFragment != null && messageListFragment.getBorderView() != null){
                LinearLayout.LayoutParams divideBorderViewLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(net.daum.android.solmail.R.dimen.mail_navi_bottom_border_height));
                messageListFragment.getBorderView().setLayoutParams(divideBorderViewLayoutParams);
                messageListFragment.getBorderView().setBackgroundResource(R.color.mail_navi_bottom_border_color);
            }
			if (orientation == Configuration.ORIENTATION_LANDSCAPE && tableView) {
                listContainer.setVisibility(View.VISIBLE);
                readContainer.setVisibility(View.VISIBLE);
                slidingMenu.setBehindWidthRes(R.dimen.slidingmenu_offset);
            } else {
                if (tableView) {
                    if (selectedMessage != null) {
                        listContainer.setVisibility(View.GONE);
                        readContainer.setVisibility(View.VISIBLE);
                    } else {
                        listContainer.setVisibility(View.VISIBLE);
                        readContainer.setVisibility(View.GONE);
                    }
                } else {
                    readContainer.setVisibility(View.GONE);
                }

                Configuration configuration = getResources().getConfiguration();
                int smallestScreenWidth=0;
                // On tableView portrait screens whose smallest width is at least 600 dp, the menu
                // offset is half that width in pixels: 800 dp at density 2 gives 400 dp, which is
                // 800 px. Other cases use the fixed offset resource.
                if(configuration != null && orientation == Configuration.ORIENTATION_PORTRAIT && tableView){
                    smallestScreenWidth=configuration.smallestScreenWidthDp;

                    if(smallestScreenWidth >= 600){
                        smallestScreenWidth = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, configuration.smallestScreenWidthDp/2f, getResources().getDisplayMetrics());
                        slidingMenu.setBehindOffset(smallestScreenWidth);
                    }else{
                        slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
                    }
                }else{
                    slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
                }
            }
        }
    }

    /**
     * App 사용 중 업데이트 레이어 출력
     */
    private static boolean showUpdateLayer(final MailActivity activity){
        // Returns true only when the update dialog was shown, which makes the caller skip the
        // promotion check. Nothing is shown when app info is missing or the branding check reports
        // an over-the-air update.
        if(MailApplication.getInstance().getAppInfo() != null && !SolBrandingUtils.isFotaUpdate(activity.getApplicationContext())) {
            AppInfo appInfo = MailApplication.getInstance().getAppInfo();
            VersionInfo versionInfo = appInfo.getVersionInfo();
            if (versionInfo != null) {
                final int currentVersion = MailApplication.getInstance().getVersionCode();
                // With current version 100: latest 99 is not available; latest 105 passes only
                // when sequential deploying is off; latest 100 passes in both cases.
                boolean availableForUpdate = versionInfo.getLatestVersionCode() >= currentVersion;
                boolean staggeredEndForThisUpdate = appInfo.isSequentialDeploying() && versionInfo.getLatestVersionCode() > currentVersion;

                if (!availableForUpdate || staggeredEndForThisUpdate) return false;
                boolean canShowMainUpdate = versionInfo.shouldShowUpdateLayer();

                if (canShowMainUpdate && MailApplication.getInstance().canAlreadyShowUpdateLayer()) {
                	LinearLayout linearLayout = new LinearLayout(activity);
                	linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                	linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

                    // The recommend row gets the Korean or the non-Korean share items depending on
                    // the device region check, and clicks on them come back through this
                    // activity's onClick.
                    if(DeviceUtils.isKorea(activity)){
                    	ShareUtils.makeDefaultShareItemForKorean(activity, linearLayout, activity);
                    }else{
                    	ShareUtils.makeDefaultShareItemForNonKorean(activity, linearLayout, activity);
                    }

                    activity.dialog = new UpdateDialog.Builder(activity)
                            .setTitle(versionInfo.getUpdateTitle())
                            .setMessage(versionInfo.getUpdateList())
                            .setRecommendView(linearLayout)
                            .setCurrentVersion(CommonUtils.isCurrentVersion())
                            .setUpdateOnClickListener(new android.content.DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The store page opens only when some installed app can handle
                                    // the details URI; otherwise the click does nothing.
                                    Intent marketIntent = new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("market://details?id=" + activity.getPackageName()));
                                    if (marketIntent.resolveActivity(activity.getPackageManager()) != null) {
                                        activity.startActivity(marketIntent);
                                    }
                                }
                            }).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    // Ticking the checkbox turns the update layer off for the
                                    // future, and unticking turns it back on.
                                    EnvManager.getInstance().setShowUpdateLayer(!isChecked);
                                }
                            }).create();
                    activity.dialog.show();

                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Waits in the background for the application's app info to load, then on the main thread acts
     * on it: ends the process if shutdown is required, shows the update layer or a promotion,
     * checks campaigns, and sends a one-time account snapshot.
     */
    private final class CheckAppInfoTask extends AsyncTask<Void, Void, Void> {
        private final int maxRetryCount = 7;
        private final int retryDelayMillis = 300;
        private int retryCount = 0;

        private Void retryCheckAppInfo() {
            LogUtils.d(TAG, "CheckAppInfoTask.doInBackground()");

            // The check runs before each sleep, so retryCount goes up to 8 and the loop breaks on
            // the ninth pass: at most 8 sleeps of 300 ms, about 2.4 s. An interrupt is logged and
            // the loop keeps going.
            while (true) {
                LogUtils.d(TAG, "retryCount=" + retryCount);
                if (MailApplication.getInstance().getAppInfo() != null
                        || retryCount++ > maxRetryCount) {
                    break;
                }
                try {
                    Thread.sleep(retryDelayMillis);
                } catch (InterruptedException e) {
                    LogUtils.e(TAG, "InterruptedException", e);
                }
            }

            return null;
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            return retryCheckAppInfo();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (MailApplication.getInstance().getAppInfo() != null) {
                if (MailApplication.getInstance().getAppInfo().isNeedShutdown()) {
                    LogUtils.e(TAG, "checkShutdown() is TRUE ------- App will be killed");
                    Process.killProcess(Process.myPid());
                }
                // Skipped on a launch that ran the account's first schedule in onCreate; the flag
                // is cleared below so later launches show these prompts.
                if (!MailApplication.getInstance().getFirstScheduleForAppInfo()) {
                    boolean isShowLayer = showUpdateLayer(MailActivity.this);
                    if(!isShowLayer) {
                        LogUtils.d(TAG, "PromotionInfo.checkPromotion()");
                        MailApplication.getInstance().getAppInfo().getPromotionInfo().checkPromotion(MailActivity.this);
                    }
                    // Campaigns are checked only when at least one account exists.
                    List<Account> accounts = AccountManager.getInstance().getAccounts();
                    if(accounts.size() > 0) {
                        LogUtils.d(TAG, "CampaignUtils.checkCampaignList()");
                        CampaignUtils.checkCampaignList();
                    }
                }
                MailApplication.getInstance().setFirstScheduleForAppInfo(false);
                if (MailApplication.getInstance().getAppInfo().isEnableSnapshot()) {
                    // The preference flag limits the snapshot to one send per install; the
                    // addresses are sorted first so the same set always gives the same joined
                    // string, such as "a@x, b@y".
                    if(!PreferenceUtils.getBooleanSharedPreference(MailActivity.this
                            , "ga_snapshot_send", false)) {
                        List<String> mailList = new ArrayList<String>();
                        mailList = AccountDAO.getInstance().getAllEmailColumnFromTable(MailActivity.this);
                        Collections.sort(mailList);
                        String joinedMails = StringUtils.join(mailList, ", ");
                        LogUtils.d(TAG, "GA string  : " + joinedMails);
                        PreferenceUtils.putSharedPreference(MailActivity.this, "ga_snapshot_send", true);

                        TrackedLogManager.sendClickGA("SnapshotCategory", "email accounts", joinedMails);
                    }
                }
            } else {
                // When app info never arrived within the retries, nothing is shown and only the
                // failure is logged.
                LogUtils.e(TAG, "CheckAppInfoTask.onPostExecute() - failure");
            }
        }
    }
}
