/*
 * Process-wide application object that sets up preferences, migration, login, stickers, accounts,
 * crash reporting and shortcuts in a fixed order in onCreate, then acts as a shared hub reached
 * through getInstance. It lazily builds and caches the user agent, version name and code, the
 * mail.properties config, and server app info backed up as JSON in preferences. Activities set and
 * read its flags for password checking, background mode and attachment picking. updateCount
 * refreshes the widget, badge and content observers together, and a main-thread Handler lets
 * callers post or debounce work onto the UI thread.
 */
package net.daum.android.solmail;

import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import net.daum.android.solmail.account.AccountManager;
import net.daum.android.solmail.activity.migration.MigrationManager;
import net.daum.android.solmail.api.CinnamonAPIManager;
import net.daum.android.solmail.appwidget.WidgetUtils;
import net.daum.android.solmail.env.EnvManager;
import net.daum.android.solmail.factory.DynamicShortcutFactory;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.model.MediaStoreFileInfo;
import net.daum.android.solmail.model.appinfo.AppInfo;
import net.daum.android.solmail.model.daum.DaumMaintenanceInfo;
import net.daum.android.solmail.model.folder.base.SFolder;
import net.daum.android.solmail.profile.favicon.FaviconFilterModule;
import net.daum.android.solmail.provider.SolContentProvider;
import net.daum.android.solmail.service.MailServiceConnector;
import net.daum.android.solmail.util.DateUtils;
import net.daum.android.solmail.util.EvaluateUtils;
import net.daum.android.solmail.util.FileLogUtil;
import net.daum.android.solmail.util.FileUtils;
import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.util.MailThreadPool;
import net.daum.android.solmail.util.MailUncaughtExceptionHandler;
import net.daum.android.solmail.util.NetworkUtils;
import net.daum.android.solmail.util.PreferenceUtils;
import net.daum.android.solmail.util.SolBrandingUtils;
import net.daum.android.solmail.widget.BadgeUtils;
import net.daum.android.sticker.Sticker;
import net.daum.android.sticker.StickerImageLoader;
import net.daum.android.sticker.StickerOptions;
import net.daum.mf.MobileLibrary;
import net.daum.mf.common.BuildSettings;
import net.daum.mf.common.graphics.DipUtils;
import net.daum.mf.login.MobileLoginLibrary;

public class MailApplication extends MultiDexApplication {
    public static final String TAG = "MailApplication";

    /**
     * Results of getAppState; a missing account outranks a missing network, so no account always
     * gives STATE_NEED_ACCOUNT.
     */
    public static final int STATE_NEED_NOTHING = 100;
    public static final int STATE_NEED_NETWORK = 101;
    public static final int STATE_NEED_ACCOUNT = 102;
    /**
     * Null until onCreate assigns it, so calling getInstance before onCreate throws
     * NullPointerException.
     */
    private static WeakReference<MailApplication> instance;

    public static Uri REQUEST_PARAM;

    public static MailApplication getInstance() {
        return instance.get();
    }

    /**
     * Mixes Locale constants with language-only codes such as "nl" and language-region codes such
     * as es-419.
     */
    public static Locale[] supportLocales = new Locale[] { Locale.KOREA, new Locale("zh", "CN"), Locale.JAPAN, Locale.US, Locale.GERMAN, new Locale("nl"),
            new Locale("es", "ES"), Locale.FRANCE, Locale.ITALY, new Locale("pl"), new Locale("pt", "BR"), new Locale("ru"), new Locale("ro"), new Locale("es", "419"), new Locale("pt", "PT"),
            new Locale("tr"), new Locale("in"), new Locale("ms"), new Locale("vi"), new Locale("th"), new Locale("hi", "IN"), new Locale("ar"), new Locale("da"), new Locale("zh", "TW") };

    /**
     * Built on the first getUserAgent call and reused for the life of the process.
     */
    private String userAgent = null;
    private MailServiceConnector mailServiceConnector = null;
    /**
     * Loaded lazily from the mail.properties asset; stays null if the asset can't be opened, so
     * every getConfig call tries loading again.
     */
    private Properties config = null;
    /**
     * Null means not fetched yet or cleared by updateAppInfo; getAppInfo then falls back to the
     * JSON backup in preferences.
     */
    private AppInfo appInfo = null;
    private DaumMaintenanceInfo maintenanceInfo;
    private ArrayList<MediaStoreFileInfo> attachGridviewFileList;
    private int attachGridViewScrollPosition = 0;
    private Class<? extends SFolder> emptyFolderClass;
    private boolean background;
    private boolean appInfoProgress = false;
    /**
     * Password-lock state; setBackground clears checkingPassword and releasePassword when the app
     * goes to background, unless an activity is opening or ignorePasswordTemporary is set.
     */
    private boolean checkingPassword = false;
    private boolean releasePassword = false;
    private boolean ignorePasswordTemporary = false;
    private boolean openingActivity = false;
    private boolean attachmentFilteredList = false;
    private boolean writeThroughCinnamon = true;

    /**
     * Static caches where -1 means not read yet, shared by every caller in the process.
     */
    static int versionCode = -1, prevVersionCode = -1;
    static String versionName;

    /**
     * Created together with the application object on the main thread, so it posts to the main
     * looper; the run helpers below depend on that.
     */
    Handler applicationHandler = new Handler();
    /**
     * Bit set read and changed only through setAppInfoFlag, unsetAppInfoFlag and isSetAppInfoFlag.
     */
    long appInfoFlags = 0;

    /**
     * 액티비티, 프래그먼트 등등 임시로 데이터를 넘겨야 하는 경우에 데이터를 보관한다.
     */
    private Map<Long, Object> temporaryData = new HashMap<Long, Object>();

    @Override
    public void onCreate() {
        // Installed before anything else so classes in secondary dex files can load during the
        // rest of startup.
        MultiDex.install(this);

        LogUtils.i(TAG, "MailApplication onCreate");
        super.onCreate();

        // Assigned before any step that may reach getInstance, such as the background badge
        // update.
        instance = new WeakReference<MailApplication>(this);

        BuildSettings.getInstance().setBuildSettingType(100);

        // Must run before updateCurrentVersion, which reads and writes shared preferences through
        // PreferenceUtils.
        PreferenceUtils.init(this);

        MigrationManager.getInstance().init();

        changeLanguage(getBaseContext());

        // mobileLoginLibrary init
        try {
            // A failure in login library or DipUtils setup is logged and startup continues.
            MobileLoginLibrary.getInstance().initialize(getApplicationContext(), "DaumMailApp");

            DipUtils.init(this);
        } catch (Exception e) {
            LogUtils.exception(e);
        }

        mailServiceConnector = new MailServiceConnector();

        initSticker();
        StickerImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(getApplicationContext()).build());

        AccountManager.getInstance().initialize(this);

        Fabric.with(this, new Crashlytics());
        // Set after Fabric starts, so from here on this handler is the process-wide default.
        Thread.setDefaultUncaughtExceptionHandler(new MailUncaughtExceptionHandler());

        // 남아있는 첨부 임시 파일 삭제
        FileUtils.cleanAttachTempFile(this);

        FaviconFilterModule.getInstance().initialize();

        // The badge count is computed on a pool thread, so onCreate does not wait for it.
        MailThreadPool.getPool().execute(() -> updateBadgeInBackground());

        LogUtils.d(TAG, "Mail Application onCreate()");

        // From Android 7.0, apps targeting it no longer get CONNECTIVITY_ACTION through
        // manifest-declared receivers, so the receiver is registered at runtime.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Network 변경을 받기 위한 receiver 등록
            IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(new SyncConnectivityManager(), intentFilter);
        }

        // init DynamicShortcut
        DynamicShortcutFactory.set(this);

        // Runs last, after preferences are ready.
        updateCurrentVersion();
    }

    private void updateBadgeInBackground() {
        updateBadge();
    }

    /**
     * Configures the sticker library with the app key and API URL from CinnamonAPIManager and with
     * the app's own layouts and drawables for empty history, errors with a refresh button, and
     * stub or failed images, then initializes it; onCreate calls it before StickerImageLoader is
     * set up.
     */
    public void initSticker() {
        StickerOptions stickerOptions = new StickerOptions.Builder(this)
                .setAppKey(CinnamonAPIManager.getInstance().getSolAppKey())// 스티커 app key
                .setApiUrl(CinnamonAPIManager.getInstance().getStikcerAPI())


                .setExtraButtonWidth(0)
                .setHistoryEmptyLayout(R.layout.sticker_no_history)

                .setErrorLayout(R.layout.sticker_error, R.id.sticker_refresh_button, R.id.sticker_error_text)
                .setTabPosition(2)
                .setTabSelectedBackgroundColor(0xFFDBDBDB)

                .setTabPanelRecentIcon(R.drawable.sticker_menuicon00)         // 스티커 panel 최근 사용 아이콘 drawer file resource
                .setFailImageResource(R.drawable.sticker_ico_error_n)         // 스티커 image download 실패 시 이미지
                .setStubImageResource(R.drawable.sticker_ico_stub_n)          // 스티커 stub로 보여질 이미지
                .build();
        Sticker.getInstance().initialize(stickerOptions);
    }

    @Override
    public void onTerminate() {
        MobileLibrary.getInstance().finalizeLibrary();

        // mobileLoginLibrary uninit
        MobileLoginLibrary.getInstance().uninitialize();

        super.onTerminate();
    }

    /**
     * Cached after the first call; for example release 7.0, SDK 24, version 1.2.3 and code 45 give
     * "DaumMobileApp (MODEL; U; Android 7.0|24; ko-kr) NAME/1.2.3-45", with "(D)" after the
     * version name in debug builds and " (channel)" appended when a branding provider is present.
     */
    public String getUserAgent() {
        if (null == userAgent) {
            String version = Build.VERSION.RELEASE + "|" + Build.VERSION.SDK_INT;
            StringBuilder uaBuilder = new StringBuilder();
            uaBuilder.append("DaumMobileApp");
            uaBuilder.append(" (");
            uaBuilder.append(Build.MODEL); // e.g. LG-F310L
            uaBuilder.append("; U; Android ");
            uaBuilder.append(version);
            uaBuilder.append("; ko-kr) ");
            uaBuilder.append(AppProperties.getApplicationNameForUA());
            uaBuilder.append("/");
            uaBuilder.append(getVersionName());
            uaBuilder.append(BuildSettings.getInstance().isDebug() ? "(D)" : "");
            uaBuilder.append("-");
            uaBuilder.append(getVersionCode());

            userAgent = uaBuilder.toString();

            if (SolBrandingUtils.hasBrandingProvider(this)) {
                userAgent += " (" + SolBrandingUtils.getSolBrandingChannel(this) + ")";
            }
        }
        return userAgent;
    }

    /**
     * Cached in a static field; on NameNotFoundException it returns "0.0.0" without caching, so
     * the next call tries again.
     */
    public String getVersionName() {
        try {
            if (versionName == null) {
                PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                versionName = packageInfo.versionName;
            }
            return versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "0.0.0";
        }
    }

    /**
     * -1 means not read yet; on failure it returns 0 and leaves the cache unset.
     */
    public int getVersionCode() {
        try {
            if (versionCode == -1) {
                PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                versionCode = packageInfo.versionCode;
            }
            return versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * Its body runs once per process, while prevVersionCode is still -1; it reads the stored code
     * (-1 on a first install) and, if that differs, stores the installed code, so after an upgrade
     * from 45 to 46 both the field and the preference hold 46.
     */
    public void updateCurrentVersion() {
        if (prevVersionCode == -1) {
            prevVersionCode = PreferenceUtils.getIntegerSharedPreference(this, "prev_version_code_key", -1);

            if (prevVersionCode != getVersionCode()) {
                prevVersionCode = getVersionCode();
                PreferenceUtils.putSharedPreference(this, "prev_version_code_key", getVersionCode());
            }

            LogUtils.i(TAG, "prevVersionCode:" + prevVersionCode + " " + "currentVersionCode:" + getVersionCode());
        }
    }

    /**
     * Application has no onDestroy callback, so the file log is flushed only when some caller
     * invokes this.
     */
    public void onDestroy() {
        FileLogUtil.getInstance().flush();
    }

    public MailServiceConnector getMailServiceConnector() {
        return mailServiceConnector;
    }

    /**
     * If the asset failed to load, config is still null; the resulting exception is caught and
     * printed and defValue is returned, just as for a key missing from the file.
     */
    public String getConfig(String name, String defValue) {
        if (config == null) {
            loadConfig();
        }

        String value = null;

        try {
            value = config.getProperty(name);
        } catch (Exception e) {
            System.out.println(e);
        }

        if (value == null) {
            return defValue;
        }
        return value;
    }

    /**
     * Returns false on any IOException while opening or reading; the stream is closed in every
     * case, and errors while closing are ignored.
     */
    public boolean loadConfig() {
        AssetManager mgr = getApplicationContext().getResources().getAssets();
        InputStream is = null;
        try {
            is = mgr.open("mail.properties");
            config = new Properties();
            config.load(is);
        } catch (IOException e) {
            return false;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
        return true;
    }

    /**
     * A missing key yields an empty string.
     */
    public String getConfig(String name) {
        return getConfig(name, "");
    }

    public void setAppInfoProgress(boolean appInfoProgress) {
        this.appInfoProgress = appInfoProgress;
    }

    public boolean isAppinfoProgress() {
        return appInfoProgress;
    }

    /**
     * Clearing the cache first means getAppInfo serves the preference backup until the background
     * fetch saves fresh data.
     */
    public synchronized void updateAppInfo() {
        appInfo = null;
        MailThreadPool.getPool().execute(() -> fetchAppInfoFromServer());
    }

    /**
     * Runs on a pool thread; a null result or any exception leaves the flags and the stored info
     * unchanged, and only on success are the bits of 7L cleared before saving.
     */
    private static void fetchAppInfoFromServer() {
        try {
            AppInfo appInfo = CinnamonAPIManager.getInstance().getAppInfo();
            if (appInfo != null) {
                getInstance().unsetAppInfoFlag(7L);
                getInstance().saveAppInfo(appInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the JSON form to app_info_backup only when it is non-empty, and stores the cinnamon
     * URL under cinnamonApiUrl only when present; it is synchronized on the application, like
     * updateAppInfo and getAppInfo.
     */
    private synchronized void saveAppInfo(AppInfo appInfo) {
        this.appInfo = appInfo;
        if (this.appInfo != null) {
            String json = AppInfo.toJson(this.appInfo);
            if (!TextUtils.isEmpty(json)) {
                PreferenceUtils.putSharedPreference(getApplicationContext(), "app_info_backup", json);
                LogUtils.v(TAG, "json appinfo saved:" + json);
            }
            if ((this.appInfo != null) && !TextUtils.isEmpty(this.appInfo.getCinnamonUrl())) {
                PreferenceUtils.putSharedPreference(MailApplication.getInstance().getApplicationContext(), "cinnamonApiUrl", this.appInfo.getCinnamonUrl());
            }
        }
    }

    /**
     * Logs an error and returns null when neither the cache nor the preference backup yields an
     * AppInfo.
     */
    public synchronized AppInfo getAppInfo() {
        if (appInfo == null) {
            appInfo = AppInfo.fromJson(PreferenceUtils.getSharedPreference(getApplicationContext(), "app_info_backup", ""));
        }
        if (appInfo == null) {
            LogUtils.e(TAG, "appinfo is null ");
        }
        return appInfo;
    }

    /**
     * Also repairs the current account: if none is set but a first account exists, the default
     * account is reset; with network on this returns 100 when an account exists and 102 otherwise,
     * and with network off it returns 101 or 102.
     */
    public int getAppState() {
        AccountManager accountManager = AccountManager.getInstance();
        boolean networkConnect = NetworkUtils.checkInternetConnection(this);
        Account account = accountManager.getAccount();
        if (account == null) {
            account = accountManager.getFirstAccount();
            if (account != null) {
                EnvManager.getInstance().resetDefaultAccount();
            }
        }
        return networkConnect ? (account != null ? STATE_NEED_NOTHING : STATE_NEED_ACCOUNT) : (account != null ? STATE_NEED_NETWORK : STATE_NEED_ACCOUNT);
    }

    /**
     * Marks the app as backgrounded first, so the password flags are reset before the counts are
     * refreshed.
     */
    public void goBackground() {
        setBackground(true);
        updateCount();
        EvaluateUtils.workConditionExecute();
    }

    public void updateCount() {
        Account account = AccountManager.getInstance().getAccount();
        updateCount(account);
    }

    /**
     * Refreshes the widget (account id 0 when account is null) and the badge, then notifies
     * observers of SolContentProvider.CONTENT_URI so they reload.
     */
    public void updateCount(Account account) {
        LogUtils.i(TAG, "update widget/badge for count account:" + (account != null ? LogUtils.getMaskedEmail(account.getEmail()) : ""));
        updateWidget(account);
        updateBadge();
        getContentResolver().notifyChange(SolContentProvider.CONTENT_URI, null);
    }

    public void updateWidget(Account account) {
        if (account != null) {
            WidgetUtils.widgetUpdate(getApplicationContext(), account.getId());
        } else {
            WidgetUtils.widgetUpdate(getApplicationContext(), 0);
        }
    }

    /**
     * Any id of 0 or below is passed as 0, the same value updateWidget(Account) uses for a null
     * account.
     */
    public void updateWidget(long accountId) {
        if (accountId > 0) {
            WidgetUtils.widgetUpdate(getApplicationContext(), accountId);
        } else {
            WidgetUtils.widgetUpdate(getApplicationContext(), 0);
        }
    }

    public void updateBadge() {
        BadgeUtils.badgeNumber(getInstance());
    }

    public boolean isBackground() {
        return background;
    }

    /**
     * Only a move to the background can reset the password flags; for example, backgrounding while
     * openingActivity is true keeps checkingPassword and releasePassword as they were.
     */
    public void setBackground(boolean background) {

        LogUtils.v(TAG, "MailApplication setBackground:" + background + ", isOpeningActivity: " + openingActivity);

        if (background && !openingActivity && !isIgnorePasswordTemporary()) {
            setIsCheckingPassword(false);
            setIsReleasePassword(false);
        }

        this.background = background;
    }

    public Class<? extends SFolder> getEmptyFolder() {
        return emptyFolderClass;
    }

    /**
     * Stores c as the class that getEmptyFolder() later returns.
     */
    public void getEmptyFolder(Class<? extends SFolder> c) {
        this.emptyFolderClass = c;
    }

    public void setAppInfoFlag (long flags) {
        // ORs the bits in, so bits already set stay set.
        appInfoFlags |= flags;
    }

    public void unsetAppInfoFlag (long flags) {
        appInfoFlags &= ~flags;
    }

    /**
     * True only when every bit in flags is set: with appInfoFlags 5, flags 4 gives true, while
     * flags 6 gives false because 5 & 6 is 4.
     */
    public boolean isSetAppInfoFlag (long flags) {
        return (appInfoFlags & flags) == flags;
    }

    public boolean isEnableGA() {
        AppInfo appInfo = getAppInfo();
        if (appInfo != null) {
            return appInfo.isEnableGA();
        }

        return false;
    }

    public void putTemporaryData(long key, Object obj) {
        temporaryData.put(key, obj);
    }

    /**
     * Returns null both for a missing key and for a key stored with null.
     */
    public Object getTemporaryData(long key) {
        if (temporaryData.containsKey(key)) {
            return temporaryData.get(key);
        }
        return null;
    }

    /**
     * On API 17 and above, passes the context's current locale to DateUtils; ClassCastException
     * and NullPointerException are logged and swallowed, and on lower APIs nothing happens.
     */
    public void changeLanguage(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                DateUtils.updateLocale(context.getResources().getConfiguration().locale);

                LogUtils.d(TAG, "SDK Version:" + Build.VERSION.SDK_INT + ", Language setting change");
            } catch (ClassCastException e) {
                LogUtils.exception(e);
            } catch (NullPointerException e) {
                LogUtils.exception(e);
            }
        }
    }

    public Locale getAppLocale() {
        return getResources().getConfiguration().locale;
    }

    public void setMaintenanceInfo(DaumMaintenanceInfo maintenanceInfo) {
        this.maintenanceInfo = maintenanceInfo;
    }

    public DaumMaintenanceInfo getMaintenanceInfo() {
        return maintenanceInfo;
    }

    public void setIsCheckingPassword(boolean check) {
        LogUtils.i ("PASSWORD", "MailApplication setIsCheckingPassword:" + check);
        checkingPassword = check;
    }

    public boolean isCheckingPassword() {
        return checkingPassword;
    }

    public void setIsReleasePassword(boolean release) {
        LogUtils.i ("PASSWORD", "MailApplication setIsReleasePassword:" + release);
        releasePassword = release;
    }

    public boolean isReleasePassword() {
        return releasePassword;
    }

    public boolean isIgnorePasswordTemporary() {
        return ignorePasswordTemporary;
    }

    public void setIgnorePasswordTemporary(boolean ignorePasswordTemporary) {
        this.ignorePasswordTemporary = ignorePasswordTemporary;
    }

    public void setOpeningActivity(boolean openingActivity) {
        this.openingActivity = openingActivity;
    }

    public boolean isOpeningActivity() {
        return openingActivity;
    }

    public void setAttachmentFilteredList(boolean filteredList) {
        attachmentFilteredList = filteredList;
    }

    public boolean isAttachmentFilteredList() {
        return attachmentFilteredList;
    }

    public Handler getApplicationHandler() {
        return applicationHandler;
    }

    public void runWithNoDuplicationRun(final Runnable runObject) {
        // Uses a default delay of 1000 ms.
        runWithNoDuplicationRun(runObject, 1000);
    }

    /**
     * Removing pending posts of the same Runnable object first collapses repeated calls: with
     * delay 1000, calls at 0 ms and 500 ms give a single run at 1500 ms.
     */
    public void runWithNoDuplicationRun(final Runnable runObject, final int delay) {
        applicationHandler.removeCallbacks(runObject);
        applicationHandler.postDelayed(runObject, delay);
    }

    /**
     * Runs inline on the main thread; from any other thread it queues the action on the main
     * looper, where it runs later.
     */
    public void runWithUIThread(@NonNull Runnable action) {
        if (Thread.currentThread() == getMainLooper().getThread()) {
            action.run();
        } else {
            applicationHandler.post(action);
        }
    }

    public ArrayList<MediaStoreFileInfo> getAttachGridviewFileList() {
        return attachGridviewFileList;
    }

    public void setAttachGridviewFileList(ArrayList<MediaStoreFileInfo> attachGridviewFileList) {
        this.attachGridviewFileList = attachGridviewFileList;
    }

    public int getAttachGridViewScrollPosition() {
        return attachGridViewScrollPosition;
    }

    public void setAttachGridViewScrollPosition(int position) {
        this.attachGridViewScrollPosition = position;
    }

    public void setWriteThroughCinnamon(boolean toggle) {
        writeThroughCinnamon = toggle;
    }

    public boolean writeThroughCinnamon() {
        return writeThroughCinnamon;
    }
}
