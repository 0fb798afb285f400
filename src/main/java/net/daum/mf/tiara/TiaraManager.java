/*
 * Process-wide singleton that sends app lifecycle and event tracking hits. initializeEventTrack
 * sets up one worker thread fed by a priority queue, resolves the app name and version, and
 * persists pending campaign values. initializeTiara then adds debug-only caller checks, starts
 * TaskStateManager and can report the install state. Foreground and background notifications from
 * TaskStateManager become LIVE and EXIT hits; buildRequestUrl builds each one from device details,
 * campaign values and custom parameters, and a TrackingTask runs it. Campaign values sit in a
 * memory map backed by preferences and manifest meta-data, and the cookie helpers push stored or
 * ad-ID cookies into the WebView CookieManager.
 */
package net.daum.mf.tiara;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.daum.mf.common.BuildSettings;
import net.daum.mf.common.PermissionUtils;
import net.daum.mf.common.net.impl.Cookie;

public class TiaraManager {
    public static final int TASK_STATE_FOREGROUND = 0;
    public static final int TASK_STATE_BACKGROUND = 1;

    public static final String NAME_TIARA_APP = "net.daum.mf.tiara.name";
    public static final String NAME_TIARA_CAMPAIGN_TE2 = "net.daum.mf.tiara.campaign.te2";
    public static final String NAME_TIARA_CAMPAIGN_TE3 = "net.daum.mf.tiara.campaign.te3";

    /**
     * Holder idiom: the instance is created on the first getInstance call, and the JVM's class
     * initialization makes that creation happen once.
     */
    private static final class InstanceHolder {
        private static final TiaraManager instance = new TiaraManager();
    }

    public static TiaraManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Created on the first initializeEventTrack run. Before that, the send methods fail with
     * NullPointerException in enqueueRequest, while the track methods check for null and return.
     */
    private ThreadPoolExecutor executor;

    Context appContext;

    private String appVersionName;

    /**
     * Campaign values under the keys cid and ch. The map is null until restored or set, and
     * getCampaignParam treats null as the signal to load them.
     */
    private Map<String, String> campaignParams;

    private boolean pendingFlag = false;
    private boolean initialized = false;
    private boolean eventTrackInitialized = false;
    /**
     * Set by initializeTiara so that the next foreground notification sends nothing; that
     * notification clears it.
     */
    private boolean liveSendPending = false;

    /**
     * Foreground records the state and sends LIVE unless the one-shot liveSendPending flag is set.
     * Background always records the state and sends EXIT. Both sends need the executor.
     */
    private TaskStateManager.OnTaskChangeListener taskChangeListener = new TaskStateManager.OnTaskChangeListener() {
        @Override
        public void onTaskForeground() {
            taskState = TASK_STATE_FOREGROUND;
            if (liveSendPending) {
                liveSendPending = false;
            } else {
                sendLive();
            }
        }

        @Override
        public void onTaskBackground() {
            taskState = TASK_STATE_BACKGROUND;
            sendExit();
        }
    };

    /**
     * Starts as background and is changed only by the listener, so it follows the last
     * TaskStateManager notification.
     */
    private int taskState = TASK_STATE_BACKGROUND;

    private TiaraManager() {

    }

    /**
     * Filled on the first initializeEventTrack only while empty, so a name given to setAppName
     * beforehand takes precedence over both the argument and the manifest value.
     */
    private String appName = null;

    public void initializeEventTrack(Context context) {
        initializeEventTrack(context, null);
    }

    /**
     *
     * @param context
     * @param appName null 인 경우 tiara.name meta에 설정된 값을 사용한다.
     */
    @Deprecated
    public void initializeEventTrack(Context context, String appName) {
        // Runs its body once until uninitializeTiara clears the flag; later calls return without
        // reading their arguments.
        if (eventTrackInitialized) {
            return;
        }

        eventTrackInitialized = true;

        TaskStateManager.getInstance().addOnTaskChangeListener(taskChangeListener);

        PermissionUtils.checkMandatoryPermission(context, "android.permission.INTERNET");
        if (Build.VERSION.SDK_INT < 21) {
            PermissionUtils.checkMandatoryPermission(context, "android.permission.GET_TASKS");
        }

        PermissionUtils.checkMandatoryPermission(context, "android.permission.ACCESS_WIFI_STATE");

        ThreadFactory threadFactory = new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                return new Thread(r, "tiara_event_tracking");
            }
        };

        // Core and maximum size are both one, so tasks run one at a time in the order the queue
        // hands them out.
        int corePoolSize = 1;

        executor = new ThreadPoolExecutor(corePoolSize, corePoolSize,
                0L, TimeUnit.MILLISECONDS,
                new PriorityBlockingQueue<Runnable>(5, new Comparator<Runnable>() {
                    @Override
                    public int compare(Runnable o1, Runnable o2) {
                        int result = 0;

                        if (o1 instanceof TrackingTask && o2 instanceof TrackingTask) {
                            result = ((TrackingTask)o1).priority - ((TrackingTask)o2).priority;
                        }

                        return result;
                    }
                }),
                threadFactory);

        // Keeps the application context so the singleton never holds an Activity.
        appContext = (context instanceof Application) ? context : context.getApplicationContext();

        // The argument is consulted only when no name is set yet. If neither the argument nor the
        // manifest supplies one, this call ends with IllegalStateException.
        if (TextUtils.isEmpty(this.appName)) {
            if (TextUtils.isEmpty(appName)) {
                String value = TiaraInternalUtils.getMetaDataString(context, NAME_TIARA_APP);
                if (TextUtils.isEmpty(value)) {
                    throw new IllegalStateException("should be set meta (net.daum.mf.tiara.name) in AndroidManifests.xml");
                }
                this.appName = value;
            } else {
                this.appName = appName;
            }
        }

        //referrer intent filter 를 통해 들어온 경우 그 값을 우선
        if (campaignParams != null			//이르게 호출 될 경우 initialized 상태가 아닐수 있다.
                && (!TextUtils.isEmpty(campaignParams.get("cid")) || !TextUtils.isEmpty(campaignParams.get("ch")))) {
            // Values given to setCampaignTe2 or setCampaignTe3 before initialization were kept
            // only in memory. They are written here so that restoreCampaignParams finds them
            // later.
            SharedPreferences prefs = appContext.getSharedPreferences("net.daum.android.tiara", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();

            if (!TextUtils.isEmpty(campaignParams.get("cid"))) {
                editor.putString("net.daum.android.tiara.campaign.te2", campaignParams.get("cid"));
            }
            if (!TextUtils.isEmpty(campaignParams.get("ch"))) {
                editor.putString("net.daum.android.tiara.campaign.te3", campaignParams.get("ch"));
            }

            editor.apply();
        }

        try {
            try {
                // CookieSyncManager.getInstance throws IllegalStateException until createInstance
                // has been called, so the instance is created on demand; both handlers do the
                // same.
                CookieSyncManager.getInstance();
            } catch (IllegalStateException e) {
                CookieSyncManager.createInstance(appContext);
            } catch (Exception e) {
                CookieSyncManager.createInstance(appContext);
            }

            // If the package info cannot be read, appVersionName stays null, which then appears in
            // param4 and reaches resolveInstallState.
            PackageManager pm = context.getPackageManager();
            PackageInfo packInfo = pm.getPackageInfo(context.getPackageName(), 0);
            appVersionName = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        } catch (Exception ignored) {}
    }

    /**
     * @param context
     * @param isTriggerInstallEvent
     */
    public void initializeTiara(Context context, boolean isTriggerInstallEvent) {
        initializeTiara(context, null, isTriggerInstallEvent);
    }

    /**
     *
     * @param context
     * @param appName null 인 경우 tiara.name meta에 설정된 값을 사용한다.
     * @param isTriggerInstallEvent
     */
    @Deprecated
    public void initializeTiara(Context context, String appName, boolean isTriggerInstallEvent) {
        if (initialized) {
            return;
        }

        // The caller check runs only in debug builds, and it reports through a posted exception
        // rather than stopping this call.
        if (BuildSettings.getInstance().isDebug()) {
            TiaraInternalUtils.verifyCalledFromOnCreate();
        }

        // Must come before TaskStateManager.init because it sets appContext.
        initializeEventTrack(context, appName);

        TaskStateManager.getInstance().init(appContext);

        initialized = true;
        // Suppresses the LIVE hit for the next foreground notification, whether or not an install
        // event is sent below.
        liveSendPending = true;

        if (isTriggerInstallEvent) {
            try {
                // Sends DOWNLOAD, UPDATE or LIVE depending on the stored version. Any exception is
                // swallowed, so initialization still counts as complete.
                enqueueRequest(TiaraInternalUtils.resolveInstallState(context, this.appName, appVersionName), TiaraParams.getDefaultTiaraParams());
            } catch (Exception e) {}
        }
    }

    /**
     * Lets queued tasks finish, then stops the worker and clears both flags so the next initialize
     * call builds a new executor. Until then, send calls are rejected by the shut-down executor
     * with RejectedExecutionException, while the track methods return early.
     */
    public void uninitializeTiara(Context context) {
        if (executor != null && !executor.isShutdown())
            executor.shutdown();

        initialized = false;
        eventTrackInitialized = false;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public boolean isInitEventTrack() {
        return eventTrackInitialized;
    }


    /**
     * 각 activity onResume에 명시적으로 호출해야 한다.
     * activity lifecycle을 구하기 위함이다.
     *
     * @param activity
     * @param nextActivity
     */
    public void onTiaraResume(Context activity, Intent nextActivity) {
        // Lifecycle calls are ignored until initializeTiara has run, so TaskStateManager only sees
        // activities after its init.
        if (!isInitialized()) {
            return;
        }

        TaskStateManager.getInstance().onResume(activity);
    }

    /**
     * 각 activity onStop에 명시적으로 호출해야 한다.
     * activity lifecycle을 구하기 위함이다.
     *
     * @param activity
     */
    public void onTiaraStop(Context activity) {
        if (!isInitialized()) {
            return;
        }

        TaskStateManager.getInstance().onStop(activity);
    }

    /**
     * 각 activity onDestroy에 명시적으로 호출해야 한다.
     * activity lifecycle을 구하기 위함이다.
     *
     * @param activity
     * @param finishing
     */
    public void onTiaraDestroy(Activity activity, boolean finishing) {
        if (!isInitialized()) {
            return;
        }

        TaskStateManager.getInstance().onDestroy(activity);
    }

    public int getCurrentTaskState() {
        return taskState;
    }

    public String getAppName() {
        return appName;
    }

    /**
     *
     * @param appName
     */
    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void sendDownload() {
        enqueueRequest("DOWNLOAD", TiaraParams.getDefaultTiaraParams());
    }

    public void sendUpdate() {
        enqueueRequest("UPDATE", TiaraParams.getDefaultTiaraParams());
    }

    public void sendLive() {
        enqueueRequest("LIVE", TiaraParams.getDefaultTiaraParams());
    }

    public void sendExit() {
        enqueueRequest("EXIT", TiaraParams.getDefaultTiaraParams());
    }

    public void sendCustom(String trackEventType, TiaraParams params) {
        enqueueRequest(trackEventType, params);
    }

    public String[] getTiaraCookies() {
        // Reads the app-specific stored value and splits it on a single backslash; the regex needs
        // the doubled escape. A missing or empty value yields one empty entry, not null.
        // appContext must already be set.
        String value = appContext.getSharedPreferences("net.daum.android.tiara",
                Context.MODE_PRIVATE).getString(getAppName() + "WebTransferCookies", "");
        return value.split("\\\\");	//escape character 주의
    }

    /**
     * Tiara 쿠키 얻기(Cookie strings)
     *
     * @return
     */
    public String getTiaraCookieString() {
        // Needs appContext from initialization; returns an empty string when nothing is stored
        // under the app-specific key.
        SharedPreferences prefs = appContext.getSharedPreferences("net.daum.android.tiara", Context.MODE_PRIVATE);
        return prefs.getString(getAppName() + "Cookies", "");
    }

    /**
     * Tiara 쿠키 전달.
     */
    public void setTiaraCookies() {
        String[] cookies = getTiaraCookies();
        if (cookies != null) {
            try {
                CookieManager manager = CookieManager.getInstance();
                for (int i = 0; i < cookies.length; i++) {
                    Cookie cookie = Cookie.parseCookie(cookies[i]);
                    if (cookie == null || TextUtils.isEmpty(cookie.getDomain())) {
                        continue;
                    }

                    String domain = cookie.getDomain();
                    if (domain.startsWith(".")) {
                        domain = domain.substring(1);
                    }
                    if (cookie.isSecure()) {
                        domain = "https://" + domain;
                    }

                    manager.setCookie(domain, cookies[i]);
                }
            } catch (Throwable ignored) {}
        }
    }

    /**
     * Every lifecycle hit passes through here with priority 0, and the URL is built on the calling
     * thread before queuing.
     */
    private void enqueueRequest(String installState, TiaraParams params) {
        TrackingTask task = new TrackingTask(buildRequestUrl(installState, params));

        task.priority = 0;
        executor.execute(task);
    }

    /**
     * Assembles a lifecycle hit. A service name in params overrides appName, param4 joins service
     * and version with a pipe (for example Sample|1.0), and cts is the build time in milliseconds.
     * Device, campaign and custom parameters follow, in that order.
     */
    private String buildRequestUrl(String installState, TiaraParams params) {
        String service = appName;
        if (!TextUtils.isEmpty(params.getServiceName())) {
            service = params.getServiceName();
        }

        Uri.Builder builder = new Uri.Builder()
                .scheme("https").authority("track.stats.portal-a.example").path("/queen/footsteps")
                .appendQueryParameter("url", params.getUrl())
                .appendQueryParameter("param1", getDeviceId(appContext))
                .appendQueryParameter("param2", String.format("Android|%s", Build.VERSION.RELEASE))
                .appendQueryParameter("param3", installState)
                .appendQueryParameter("param4", String.format("%s|%s", service, appVersionName))
                .appendQueryParameter("param5", Build.MODEL)
                .appendQueryParameter("version", getVersion())
                .appendQueryParameter("cts", String.valueOf(System.currentTimeMillis()));

        TiaraInternalUtils.appendDeviceParameters(appContext, builder);

        String te2 = getCampaignTe2();
        String te3 = getCampaignTe3();
        // Both campaign parameters are added together as soon as either one is set.
        if (!TextUtils.isEmpty(te2) || !TextUtils.isEmpty(te3)) {
            builder.appendQueryParameter("cid", te2);
            builder.appendQueryParameter("ch", te3);
        }

        // addParameter stores the values URL-encoded. Decoding them here stops
        // appendQueryParameter, which encodes again, from encoding them twice. The map's iteration
        // order is not defined.
        if (customParameters != null && !customParameters.isEmpty()) {
            for (Map.Entry<String, String> entry : customParameters.entrySet()) {
                String value = entry.getValue();
                try {
                    value = URLDecoder.decode(value, "utf-8");
                } catch (UnsupportedEncodingException ignored) {}
                builder.appendQueryParameter(entry.getKey(), value);
            }
        }

        return builder.toString();
    }

    /**
     * Extra query parameters added to every hit built by buildRequestUrl, keyed by name with
     * URL-encoded values; null until the first successful addParameter.
     */
    private Map<String, String> customParameters;

    /**
     * Tiara 에서 추가로 사용할 파라미터 설정 함수.
     * 기존에 추가된 파라미터는 최신꺼로 덮어지고, 새로운 파라미터는 추가된다.
     *
     * @param key
     * @param value
     */
    public boolean addParameter(String key, String value) {
        // A null or empty key or value is refused with false. An existing key is overwritten with
        // the newer value.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return false;
        }

        try {
            if (customParameters == null) {
                customParameters = new HashMap<String, String>();
            }

            customParameters.put(key, URLEncoder.encode(value, "utf-8"));
            return true;
        } catch (UnsupportedOperationException ignored) {
        } catch (ClassCastException ignored) {
        } catch (IllegalArgumentException ignored) {
        } catch (NullPointerException ignored) {
        } catch (UnsupportedEncodingException ignored) {}

        return false;
    }

    /**
     * 해당 키의 값을 제거한다.
     *
     * @param key
     * @return
     */
    public boolean removeParameter(String key) {
        // Returns true only when the key was present and has been removed.
        if (TextUtils.isEmpty(key)) {
            return false;
        }

        boolean result = false;

        if (customParameters != null && customParameters.containsKey(key)) {
            try {
                customParameters.remove(key);
                result = true;
            } catch (UnsupportedOperationException e) {}
        }

        return result;
    }

    public String getAppVersionName() {
        return appVersionName;
    }

    /**
     * TiaraEventTrackParamsBuilder 로 Tracking 용 URL 을 생성하고 서버에 전송을 시도한다.
     *
     * @param params
     */
    public void trackEvent(TiaraEventTrackParamsBuilder params) {
        // Drops the event without notice when tracking is not set up, has been shut down, or the
        // builder rejects its parameters.
        if (executor == null || executor.isShutdown() || params == null)
            return;

        try {
            String trackingUrl = params.build();
            executor.execute(new TrackingTask(trackingUrl));
        } catch (IllegalArgumentException e) {
            return;
        }
    }

    /**
     * 'app-to-app 전환 추적' 이벤트를 전송한다.
     */
    public void trackAppToAppEvent() {
        if (executor == null || executor.isShutdown())
            return;

        try {
            // Values are formatted into the query without URL encoding, and the app name is
            // carried inside the url parameter.
            final String referer = "http://dummy.portal-a.example/mapp/";	//필수값으로 이렇게 명시한다

            String url = String.format("%s?%s=%s&%s=%s",
                    "http://stats.portal-a.example/tiara.front/front/click/",
                    "referer", referer,
                    "url", String.format("t__nil_logo=%s", getAppName()));

            executor.execute(new TrackingTask(url));
        } catch (Exception ignored) {}
    }

    /**
     * 캠페인 파라미터 추적 이벤트를 전송한다.
     */
    public void trackCompaignEvent(TiaraCampaignTrackParamsBuilder params) {
        if (executor == null || executor.isShutdown() || params == null) {
            return;
        }

        try {
            String trackingUrl = params.build();
            // An empty URL from the builder is not sent, and an IllegalArgumentException from
            // build drops the event.
            if (!TiaraParams.isEmpty(trackingUrl)) {
                executor.execute(new TrackingTask(trackingUrl));
            }
        } catch (IllegalArgumentException e) {
            return;
        }
    }

    /**
     * Same as the builder overload, but it first parses a raw referrer string; a null referrer is
     * ignored.
     */
    public void trackCompaignEvent(String referer) {
        if (executor == null || executor.isShutdown() || referer == null) {
            return;
        }

        try {
            TiaraCampaignTrackParamsBuilder params = new TiaraCampaignTrackParamsBuilder();
            params.resolveRefererParameters(referer);

            String trackingUrl = params.build();
            if (!TiaraParams.isEmpty(trackingUrl)) {
                executor.execute(new TrackingTask(trackingUrl));
            }
        } catch (IllegalArgumentException e) {
            return;
        }
    }

    /**
     * 캠페인 te2 파라미터 넘김.
     * 설정 후 initializeTiara 호출이 되었으면, 즉시 저장처리한다.
     *
     * @param te2
     */
    public void setCampaignTe2(String te2) {
        saveCampaignParam("cid", "net.daum.android.tiara.campaign.te2", te2);
    }

    /**
     * 캠페인 te3 파라미터 넘김.
     * 설정 후 initializeTiara 호출이 되었으면, 즉시 저장처리한다.
     *
     * @param te3
     */
    public void setCampaignTe3(String te3) {
        saveCampaignParam("ch", "net.daum.android.tiara.campaign.te3", te3);
    }

    /**
     * 설정된 캠페인 te2 값을 얻는다.
     *
     * @return
     */
    public String getCampaignTe2() {
        return getCampaignParam("cid");
    }

    /**
     * 설정된 캠페인 te3 값을 얻는다.
     *
     * @return
     */
    public String getCampaignTe3() {
        return getCampaignParam("ch");
    }

    /**
     * Fills the map from preferences and, for each key still empty, from manifest meta-data. Only
     * non-empty values are put, so the map may stay empty. It needs appContext, so it must run
     * after initializeEventTrack.
     */
    private void restoreCampaignParams() {
        Context context = appContext;

        SharedPreferences prefs = context.getSharedPreferences("net.daum.android.tiara", Context.MODE_PRIVATE);
        String te2 = prefs.getString("net.daum.android.tiara.campaign.te2", "");
        String te3 = prefs.getString("net.daum.android.tiara.campaign.te3", "");

        if (campaignParams == null) {
            campaignParams = new HashMap<String, String>();
        }

        if (TextUtils.isEmpty(te2)) {
            te2 = TiaraInternalUtils.getMetaDataString(context, TiaraManager.NAME_TIARA_CAMPAIGN_TE2);
        }

        if (TextUtils.isEmpty(te3)) {
            te3 = TiaraInternalUtils.getMetaDataString(context, TiaraManager.NAME_TIARA_CAMPAIGN_TE3);
        }

        if (!TextUtils.isEmpty(te2)) {
            campaignParams.put("cid", te2);
        }

        if (!TextUtils.isEmpty(te3)) {
            campaignParams.put("ch", te3);
        }
    }

    /**
     * Restores only while the map is null. Once the map exists, whether from a restore or from a
     * set call, storage is not read again. So a set call made before the first read means the
     * other key is never loaded from storage.
     */
    private String getCampaignParam(String key) {
        if (campaignParams == null) {
            restoreCampaignParams();
        }

        return (campaignParams != null) ? campaignParams.get(key) : null;
    }

    private void saveCampaignParam(String name, String prefName, String param) {
        // Empty values are ignored, so the setters cannot clear a campaign value. The value is
        // written to preferences only once initializeTiara has run. Before that it stays in
        // memory, and the first initializeEventTrack run writes the map out.
        if (TextUtils.isEmpty(param)) {
            return;
        }

        if (campaignParams == null) {
            campaignParams = new HashMap<String, String>();
        }
        campaignParams.put(name, param);

        if (isInitialized()) {
            SharedPreferences prefs = appContext.getSharedPreferences("net.daum.android.tiara", Context.MODE_PRIVATE);
            prefs.edit().putString(prefName, param).apply();
        }
    }

    /**
     * 광고 ID를 쿠키값에 설정
     *
     * @param adid
     * @param isLAT
     */
    public void setAdidCookie(String adid, boolean isLAT) {
        String value = adid;
        String expire = "Fri, 20-Aug-2221 08:03:03 GMT";
        // A non-empty ad ID is stored with a far-future expiry. An empty one becomes an empty
        // quoted value with an expiry in the past, which removes the cookies. isLAT true sends a
        // tracking-enabled flag of 0, and false sends 1.
        if (TextUtils.isEmpty(value)) {
            value = "\"\"";
            expire = "Thu, 01-Jan-1970 00:00:10 GMT";
        }

        Map<String, String> domains = new HashMap<String, String>();
        domains.put(".stats.portal-a.example", "stats.portal-a.example");
        domains.put(".stats.portal-b.example", "stats.portal-b.example");

        try {
            Set<Map.Entry<String, String>> entrySet = domains.entrySet();
            // For each of the two domains, both cookies are set under the dot-prefixed and the
            // bare host key, four setCookie calls per domain. Any failure ends the loop without
            // notice.
            for (Map.Entry<String, String> domain : entrySet) {
                String dotDomain = domain.getKey();
                String domainKey = domain.getValue();
                String valueAdid = String.format("DaumKakaoAdID=%s; path=/; expires=%s; domain=%s", value, expire, dotDomain);
                String valueAdTracking = String.format("DaumKakaoAdTrackingEnabled=%s; path=/; expires=%s; domain=%s", isLAT ? 0 : 1, expire, dotDomain);
                CookieManager.getInstance().setCookie(dotDomain, valueAdid);
                CookieManager.getInstance().setCookie(dotDomain, valueAdTracking);
                CookieManager.getInstance().setCookie(domainKey, valueAdid);
                CookieManager.getInstance().setCookie(domainKey, valueAdTracking);
            }
        } catch (Throwable ignored) {}
    }

    /**
     * 고정된 device id 값을 return
     *
     * @param context
     * @return
     */
    public String getDeviceId(Context context) {
        // Returns the same constant string whatever context is passed; buildRequestUrl sends it as
        // param1.
        return "MC00000000000000000000000000000000";
    }

    public String getVersion() {
        // Library version string, sent as the version query parameter of every lifecycle hit.
        return "2.2.4";
    }
}
