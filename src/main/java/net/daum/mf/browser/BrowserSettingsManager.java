/*
 * Holds one process-wide set of WebView preferences and copies them onto an
 * android.webkit.WebSettings object when asked. Callers get the lazily created singleton, change
 * fields through its setters, then call update, which pushes the stored flags, fixed font sizes
 * and a user agent carrying the app name and version onto the given WebSettings. update also
 * derives private storage directories and an app-cache size limit from the Context. Creating the
 * singleton registers the glue URL scheme with SchemeManager. Setter changes reach a WebView only
 * on the next update for its WebSettings, and the fields are plain and unsynchronized.
 */
package net.daum.mf.browser;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebSettings.PluginState;

import net.daum.mf.browser.glue.GlueSchemeActor;
import net.daum.mf.browser.glue.core.script.GlueLoader;
import net.daum.mf.browser.impl.WebStorageSizeManager;
import net.daum.mf.browser.impl.WebStorageSizeManager.StatFsDiskInfo;
import net.daum.mf.browser.impl.WebStorageSizeManager.WebKitAppCacheInfo;
import net.daum.mf.browser.scheme.SchemeManager;
import net.daum.mf.common.lang.reflect.MethodInvoker;

/**
 * 브라우저 관련 정보를 관리한다.
 */
public final class BrowserSettingsManager {

    // defaults
    private static final int MIN_FONT_SIZE = 8;
    /**
     * Font sizes applied on every update call; no setter changes them, so they are the same for
     * every WebView configured here.
     */
    private static final int MIN_LOGICAL_FONT_SIZE = 8;
    private static final int DEFAULT_FONT_SIZE = 16;
    private static final int DEFAULT_FIXED_FONT_SIZE = 13;

    /**
     * Directory names passed to Context.getDir in update, which returns a private directory under
     * the app's data area and creates it if it does not exist yet.
     */
    private static final String DATABASES_DIR_NAME = "databases";
    private static final String GEOLOCATION_DIR_NAME = "geolocation";
    private static final String APP_CACHE_DIR_NAME = "appcache";

    /**
     * volatile lets a thread that sees a non-null value in getInstance's unlocked first check also
     * see the fully constructed object.
     */
    private static volatile BrowserSettingsManager instance = null;

    /**
     * Stays Long.MAX_VALUE until the first update replaces it with the limit computed by
     * WebStorageSizeManager.
     */
    private long appCacheMaxSize = Long.MAX_VALUE;
    private String appCachePath;
    private String databasePath;
    private String geolocationDatabasePath;

    /**
     * Set to true only by useBrowserPluginSupport; no shown method sets it back to false.
     */
    private boolean browserPluginSupport = false;
    private boolean builtInLoadingControl = true;
    private boolean javaScriptEnabled = true;
    private boolean builtInZoomControls = true;

    private boolean lightTouch = false;
    private boolean saveFormData = true;
    private boolean savePassword = true;
    private boolean loadsImagesAutomatically = true;
    private boolean javaScriptCanOpenWindowsAutomatically = false;
    private boolean supportMultipleWindows = true;
    private boolean autoFitPage = true;
    private WebSettings.LayoutAlgorithm layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL;
    private boolean loadsPageInOverviewMode = true;
    private boolean appCacheEnabled = true;
    private boolean databaseEnabled = true;
    private boolean domStorageEnabled = true;
    private boolean geolocationEnabled = true;
    /**
     * Encoding WebView uses for pages that do not declare their own charset.
     */
    private String defaultTextEncodingName = "EUC-KR";
    /**
     * Only stored and returned here; update does not push it onto WebSettings.
     */
    private int videoPoster;
    private String defaultHomeUrl = "http://m.portal.example";
    /**
     * Plugins default to ON below Jelly Bean and OFF from Jelly Bean on; update copies whichever
     * value is held at the time of the call.
     */
    private PluginState pluginState = (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) ? PluginState.ON : PluginState.OFF;
    private boolean fixedTitleBar;

    /**
     * Worked out once, by reflection, when the singleton is built; setDebugEnabled can override it
     * later.
     */
    private boolean debugEnabled = BrowserSettingsManager.isDebugBuild();

    /**
     * Null until the first update, then replaced with a new instance on each update call.
     */
    private WebStorageSizeManager webStorageSizeManager;

    @Deprecated
    private int progressDrawable;

    /**
     * Defaults to false; update does not apply it, so callers read it through
     * isUpdateVisitedHistory.
     */
    private boolean updateVisitedHistory;

    /**
     * Registering the glue scheme here ties it to singleton creation, so it runs at most once per
     * process through getInstance.
     */
    private BrowserSettingsManager() {
        SchemeManager.getInstance().registerScheme("daumglue", GlueSchemeActor.class);
    }

    /**
     * Double-checked locking: the unlocked check skips the monitor once the instance exists, and
     * the check inside the lock stops two racing threads from both constructing it.
     */
    public static BrowserSettingsManager getInstance() {
        if (instance == null) {
            synchronized (BrowserSettingsManager.class) {
                if (instance == null) {
                    instance = new BrowserSettingsManager();
                }
            }
        }
        return instance;
    }

    /**
     * Looks up a BuildSettings singleton by class name and calls its isDebug method by reflection.
     * When the lookup returns null, or the class cannot be loaded and NoClassDefFoundError is
     * caught, the result is false.
     */
    private static boolean isDebugBuild() {
        try {
            Object buildSettings = MethodInvoker.invokeStaticMethod("net.daum.mf.common.BuildSettings", "getInstance", (Class<?>[]) null);
            if (buildSettings != null) {
                return (Boolean) MethodInvoker.invokeMethod(buildSettings.getClass(), buildSettings, "isDebug");
            }
        } catch (NoClassDefFoundError localException) {
        }

        return false;
    }

    /**
     * 기본값으로 설정들을 초기화한다.
     */
    private void resetToDefaults() {
        javaScriptEnabled = true;
        builtInZoomControls = true;
        lightTouch = false;
        saveFormData = true;
        savePassword = true;
        loadsImagesAutomatically = true;
        javaScriptCanOpenWindowsAutomatically = false;
        supportMultipleWindows = true;
        autoFitPage = true;
        layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL;
        loadsPageInOverviewMode = true;
        appCacheEnabled = true;
        databaseEnabled = true;
        domStorageEnabled = true;
        geolocationEnabled = true;
        defaultTextEncodingName = "EUC-KR";
        defaultHomeUrl = "http://m.portal.example";
        pluginState = (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) ? PluginState.ON : PluginState.OFF;
        debugEnabled = BrowserSettingsManager.isDebugBuild();

        SchemeManager.getInstance().registerScheme("daumglue", GlueSchemeActor.class);
    }

    /**
     * Appends " name/version" to the user agent WebSettings currently reports. With base
     * "Mozilla/5.0 (Linux)", name "Viewer" and version "2.1", the result is "Mozilla/5.0 (Linux)
     * Viewer/2.1". If either part is null or empty, TextUtils.isEmpty leaves the base string as it
     * is.
     */
    private static String buildUserAgent(WebSettings settings) {
        String userAgent = settings.getUserAgentString();
        StringBuilder builder = new StringBuilder(userAgent);
        String appName = MobileBrowserLibrary.getInstance().getAppName();
        String appVersion = MobileBrowserLibrary.getInstance().getAppVersionName();
        if (!TextUtils.isEmpty(appName) && !TextUtils.isEmpty(appVersion)) {
            builder.append(" ").append(appName).append("/").append(appVersion);
        }
        return builder.toString();
    }

    /**
     * 브라우저 설정을 수정한다.
     * @param context
     * @param webSettings
     */
    public final void update(Context context, WebSettings webSettings) {

        // WebSettings
        webSettings.setJavaScriptEnabled(javaScriptEnabled);
        // update reads the current field values at the moment it runs, so setters called after it
        // have no effect until update runs again.
        webSettings.setDefaultTextEncodingName(defaultTextEncodingName);
        // File access is always enabled, whatever the other fields hold.
        webSettings.setAllowFileAccess(true);
        webSettings.setBuiltInZoomControls(builtInZoomControls);

        // The suffix is built from whatever getUserAgentString returns at this point.
        webSettings.setUserAgentString(buildUserAgent(webSettings));

        // setDisplayZoomControls, setEnableSmoothTransition and setAllowContentAccess first appear
        // in API level 11, so they are skipped on older devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            PackageManager pm = context.getPackageManager();
            boolean multiTouchSupported = pm.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH) ||
                    pm.hasSystemFeature(PackageManager.FEATURE_FAKETOUCH_MULTITOUCH_DISTINCT);
            // zoom buttons are shown only when pinch zoom is not available
            webSettings.setDisplayZoomControls(!multiTouchSupported ? true : false);
            webSettings.setEnableSmoothTransition(true);
            webSettings.setAllowContentAccess(false);
        }
        webSettings.setSaveFormData(saveFormData);
        webSettings.setLoadsImagesAutomatically(loadsImagesAutomatically);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(javaScriptCanOpenWindowsAutomatically);

        webSettings.setSupportMultipleWindows(supportMultipleWindows);

        // A wide viewport together with overview mode lets pages that declare a width fit the
        // screen on first load.
        webSettings.setNeedInitialFocus(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(loadsPageInOverviewMode);
        // When autoFitPage is true, NARROW_COLUMNS is written back into the layoutAlgorithm field
        // itself, so after this update getLayoutAlgorithm returns NARROW_COLUMNS rather than an
        // earlier setLayoutAlgorithm value.
        if (autoFitPage) {
            layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS;
        }
        webSettings.setLayoutAlgorithm(layoutAlgorithm);

        webSettings.setMinimumFontSize(MIN_FONT_SIZE);
        webSettings.setMinimumLogicalFontSize(MIN_LOGICAL_FONT_SIZE);
        webSettings.setDefaultFontSize(DEFAULT_FONT_SIZE);
        webSettings.setDefaultFixedFontSize(DEFAULT_FIXED_FONT_SIZE);

        // The app-cache path and size limit are worked out again on every call from the Context's
        // private appcache directory, so the WebStorageSizeManager built here reflects disk state
        // at update time.
        appCachePath = context.getDir(APP_CACHE_DIR_NAME, Context.MODE_PRIVATE).getPath();
        webStorageSizeManager = new WebStorageSizeManager(context, new StatFsDiskInfo(appCachePath),
                new WebKitAppCacheInfo(appCachePath));
        // The computed limit replaces any value stored earlier through setAppCacheMaxSize before
        // it is applied below.
        appCacheMaxSize = webStorageSizeManager.getAppCacheMaxSize();

        // The database and geolocation paths are also rebuilt from the Context on each call before
        // being handed to WebSettings.
        databasePath = context.getDir(DATABASES_DIR_NAME, Context.MODE_PRIVATE).getPath();
        geolocationDatabasePath = context.getDir(GEOLOCATION_DIR_NAME, Context.MODE_PRIVATE).getPath();

        webSettings.setLightTouchEnabled(lightTouch);
        webSettings.setSavePassword(savePassword);

        // The size limit is set before app cache is enabled and its path assigned.
        webSettings.setAppCacheMaxSize(appCacheMaxSize);
        // HTML5 API flags
        webSettings.setAppCacheEnabled(appCacheEnabled);
        webSettings.setDomStorageEnabled(domStorageEnabled);
        webSettings.setGeolocationEnabled(geolocationEnabled);
        webSettings.setDatabaseEnabled(databaseEnabled);

        // HTML5 configuration parameters
        webSettings.setPluginState(pluginState);
        // Paths computed above are applied after the HTML5 feature flags, in the same update call.
        webSettings.setDatabasePath(databasePath);
        webSettings.setAppCachePath(appCachePath);
        webSettings.setGeolocationDatabasePath(geolocationDatabasePath);
    }

    /**
     * 브라우저 설정을 수정한다.
     * @param webSettings
     */
    public final void update(WebSettings webSettings) {
        // Uses the library's application context, so the private directories resolve the same way
        // for every caller of this overload.
        update(MobileBrowserLibrary.getInstance().getApplicationContext(), webSettings);
    }

    public final boolean getJavaScriptEnabled() {
        return javaScriptEnabled;
    }

    public final void setJavaScriptEnabled(boolean javaScriptEnabled) {
        this.javaScriptEnabled = javaScriptEnabled;
    }

    public final boolean getBuiltInZoomControls() {
        return builtInZoomControls;
    }

    public final void setBuiltInZoomControls(boolean builtInZoomControls) {
        this.builtInZoomControls = builtInZoomControls;
    }


    public final boolean getLightTouch() {
        return lightTouch;
    }

    public final void setLightTouch(boolean lightTouch) {
        this.lightTouch = lightTouch;
    }

    public final boolean getSaveFormData() {
        return saveFormData;
    }

    public final void setSaveFormData(boolean saveFormData) {
        this.saveFormData = saveFormData;
    }

    public final boolean getSavePassword() {
        return savePassword;
    }

    public final void setSavePassword(boolean savePassword) {
        this.savePassword = savePassword;
    }

    public final boolean getLoadsImagesAutomatically() {
        return loadsImagesAutomatically;
    }

    public final void setLoadsImagesAutomatically(boolean loadsImagesAutomatically) {
        this.loadsImagesAutomatically = loadsImagesAutomatically;
    }

    public final boolean getJavaScriptCanOpenWindowsAutomatically() {
        return javaScriptCanOpenWindowsAutomatically;
    }

    public final void setJavaScriptCanOpenWindowsAutomatically(boolean javaScriptCanOpenWindowsAutomatically) {
        this.javaScriptCanOpenWindowsAutomatically = javaScriptCanOpenWindowsAutomatically;
    }

    public final void setSupportMultipleWindows(boolean supportMultipleWindows) {
        this.supportMultipleWindows = supportMultipleWindows;
    }

    public final boolean isAutoFitPage() {
        return autoFitPage;
    }

    public final void setAutoFitPage(boolean autoFitPage) {
        this.autoFitPage = autoFitPage;
    }

    public final WebSettings.LayoutAlgorithm getLayoutAlgorithm() {
        return layoutAlgorithm;
    }

    public final void setLayoutAlgorithm(WebSettings.LayoutAlgorithm layoutAlgorithm) {
        this.layoutAlgorithm = layoutAlgorithm;
    }

    public final boolean getLoadsPageInOverviewMode() {
        return loadsPageInOverviewMode;
    }

    public final void setLoadsPageInOverviewMode(boolean loadsPageInOverviewMode) {
        this.loadsPageInOverviewMode = loadsPageInOverviewMode;
    }

    /**
     * No getter is shown; the value is only read by update.
     */
    public final void setAppCacheEnabled(boolean appCacheEnabled) {
        this.appCacheEnabled = appCacheEnabled;
    }

    public final boolean getDatabaseEnabled() {
        return databaseEnabled;
    }

    public final void setDatabaseEnabled(boolean databaseEnabled) {
        this.databaseEnabled = databaseEnabled;
    }

    public final boolean getDomStorageEnabled() {
        return domStorageEnabled;
    }

    public final void setDomStorageEnabled(boolean domStorageEnabled) {
        this.domStorageEnabled = domStorageEnabled;
    }

    public final void setGeolocationEnabled(boolean geolocationEnabled) {
        this.geolocationEnabled = geolocationEnabled;
    }

    /**
     * 최대 용량을 수정한다.
     *
     * @deprecated
     * @param appCacheMaxSize 바이트 단위
     */
    @Deprecated
    public final void setAppCacheMaxSize(long appCacheMaxSize) {
        this.appCacheMaxSize = appCacheMaxSize;
    }

    public final void setAppCachePath(String appCachePath) {
        this.appCachePath = appCachePath;
    }

    public final String getDatabasePath() {
        return databasePath;
    }

    public final void setDatabasePath(String databasePath) {
        this.databasePath = databasePath;
    }

    public final void setGeolocationDatabasePath(String geolocationDatabasePath) {
        this.geolocationDatabasePath = geolocationDatabasePath;
    }

    public final String getDefaultTextEncodingName() {
        return defaultTextEncodingName;
    }

    public final void setDefaultTextEncodingName(String defaultTextEncodingName) {
        this.defaultTextEncodingName = defaultTextEncodingName;
    }

    /**
     * Stored as an int; update does not pass it to WebSettings.
     */
    public final int getVideoPoster() {
        return videoPoster;
    }

    public final void setVideoPoster(int videoPoster) {
        this.videoPoster = videoPoster;
    }

    public final String getDefaultHomeUrl() {
        return defaultHomeUrl;
    }

    public final void setDefaultHomeUrl(String defaultHomeUrl) {
        this.defaultHomeUrl = defaultHomeUrl;
    }

    /**
     * Holds either the reflective build check result or the last value given to setDebugEnabled.
     */
    public final boolean isDebugEnabled() {
        return debugEnabled;
    }

    public final void setDebugEnabled(boolean debugEnabled) {
        this.debugEnabled = debugEnabled;
    }

    @Deprecated
    public final int getProgressDrawable() {
        return progressDrawable;
    }

    @Deprecated
    public final void setProgressDrawable(int progressDrawable) {
        this.progressDrawable = progressDrawable;
    }

    @Deprecated
    public final boolean isBuiltInLoadingControl() {
        return builtInLoadingControl;
    }

    @Deprecated
    public final void setBuiltInLoadingControl(boolean builtInLoadingControl) {
        this.builtInLoadingControl = builtInLoadingControl;
    }

    /**
     * Returns null until update has run at least once; afterwards it returns the instance made by
     * the latest update.
     */
    @Deprecated
    public final WebStorageSizeManager getWebStorageSizeManager() {
        return webStorageSizeManager;
    }

    /**
     * Always returns false; no field backs this value.
     */
    public final boolean isShowSecurityWarnings() {
        return false;
    }

    public final boolean isUpdateVisitedHistory() {
        return updateVisitedHistory;
    }

    public final void setUpdateVisitedHistory(boolean updateVisitedHistory) {
        this.updateVisitedHistory = updateVisitedHistory;
    }

    /**
     * 브라우저 플러그인 지원을 사용한다.
     */
    public final void useBrowserPluginSupport() {
        // Loads the glue module from the asset directory only when glue support is not already
        // active, so repeated calls do not load it twice. The flag is set afterwards in every
        // case.
        if (!GlueLoader.usingDaumGlueSupport()) {
            GlueLoader.useDaumGlueModuleSupport(GlueLoader.getAssetDirectoryName());
        }
        this.browserPluginSupport = true;
    }

    /**
     * 브라우저 플러그인 지원을 사용하는지 확인한다.
     *
     * @see net.daum.mf.browser.BrowserSettingsManager#useBrowserPluginSupport()
     * @return 브라우저 플러그인 지원을 사용하는 경우 true, 그렇지 않은 경우 false
     */
    public final boolean usingBrowserPluginSupport() {
        return this.browserPluginSupport;
    }

    public final boolean isFixedTitleBar() {
        return fixedTitleBar;
    }

    public final void setFixedTitleBar(boolean fixedTitleBar) {
        this.fixedTitleBar = fixedTitleBar;
    }

    public final PluginState getPluginState() {
        return pluginState;
    }

    /**
     * Takes effect on the next update call; until then WebSettings keeps the state it last
     * received.
     */
    public final void setPluginState(PluginState pluginState) {
        this.pluginState = pluginState;
    }
}
