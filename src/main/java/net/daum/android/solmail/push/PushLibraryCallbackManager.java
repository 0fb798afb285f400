/*
 * Handles the push library's callbacks for the mail app and drives push registration for accounts
 * whose provider is MailServiceProvider.DAUM. A successful library registration passes through a
 * READ_PHONE_STATE permission check and then registers the device token with the mail server for
 * each such account. A registration error turns push off and broadcasts an error message through
 * ObserverManager. Incoming push JSON is checked against the library's token and the token saved
 * under the "deviceToken" preference, then stored as a deduplicated PushMessage or forwarded as a
 * campaign notification. The single instance shares the isRegistering flag, the permission helper,
 * a static error counter and that saved preference across all of these paths.
 */
package net.daum.android.solmail.push;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.ContextCompat;

import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.R;
import net.daum.android.solmail.account.AccountManager;
import net.daum.android.solmail.account.DaumLoginAccountLinkListener;
import net.daum.android.solmail.api.DaumMailAPI;
import net.daum.android.solmail.api.MailAPI;
import net.daum.android.solmail.db.PushMessageDAO;
import net.daum.android.solmail.env.EnvManager;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.model.CampaignNotification;
import net.daum.android.solmail.model.MailServiceProvider;
import net.daum.android.solmail.model.PushMessage;
import net.daum.android.solmail.permission.PermissionHelper;
import net.daum.android.solmail.permission.PermissionListener;
import net.daum.android.solmail.service.PushAlarm;
import net.daum.android.solmail.util.CampaignUtils;
import net.daum.android.solmail.util.DeviceUniqueIdGenerator;
import net.daum.android.solmail.util.FileLogUtil;
import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.util.PreferenceUtils;
import net.daum.android.solmail.util.SStringUtils;
import net.daum.android.solmail.widget.GuideHelper;
import net.daum.mf.common.BuildSettings;
import net.daum.mf.login.LoginAccountLinkStatus;
import net.daum.mf.login.MobileLoginLibrary;
import net.daum.mf.push.MobilePushLibrary;
import net.daum.mf.push.MobilePushLibraryCallback;
import net.daum.mf.push.PushNotiException;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Eager singleton implementing the library callback, so the register callbacks and
 * registerForPushNoti see the same isRegistering flag and permission helper.
 */
public class PushLibraryCallbackManager implements MobilePushLibraryCallback {

    /**
     * Tag for LogUtils and FileLogUtil output, taken from the class's simple name.
     */
    private final static String logTag = PushLibraryCallbackManager.class.getSimpleName();

    /**
     * Put as the "sender" extra of the registration intent built in registerForPushNoti.
     */
    public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    public static final String PUSH_NOTI_MESSAGE_INTENT = "net.daum.android.mail.PUSH_NOTI_MESSAGE_INTENT";
    /**
     * onErrorRegisterForPushNoti compares errorMessage against these strings. Only ACCOUNT_MISSING
     * and AUTHENTICATION_FAILED get their own text; every other value gets the common message.
     */
    public static final String ACCOUNT_MISSING = "ACCOUNT_MISSING";
    public static final String TOO_MANY_REGISTRATIONS = "TOO_MANY_REGISTRATIONS";
    public static final String SERVICE_NOT_AVAILABLE = "SERVICE_NOT_AVAILABLE";
    public static final String INVALID_SENDER = "INVALID_SENDER";
    public static final String PHONE_REGISTRATION_ERROR = "PHONE_REGISTRATION_ERROR";
    public static final String AUTHENTICATION_FAILED = "AUTHENTICATION_FAILED";

    /**
     * Created when the class loads, so getInstance never returns null and needs no locking.
     */
    private static PushLibraryCallbackManager instance = new PushLibraryCallbackManager();

    /**
     * Private so that getInstance is the only way to reach the shared state.
     */
    private PushLibraryCallbackManager() {
    }

    public static PushLibraryCallbackManager getInstance() {
        return instance;
    }
    /**
     * Stops a second registration intent from being sent while one is outstanding.
     * registerForPushNoti sets it, and both register callbacks clear it.
     */
    boolean isRegistering = false;

    @Override
    public void onSuccessRegisterForPushNoti(Context context, String serviceType, String deviceToken) {
        // Cleared before the permission step, so a later registerForPushNoti can retry even if the
        // permission is never granted.
        isRegistering = false;
        LogUtils.i(logTag, String.format("onSuccessRegisterForPushNoti serviceType:%s, deviceToken:%s", serviceType, deviceToken));
        // The server registration continues only through the permission check below, not directly
        // from here.
        checkPermission(context, serviceType, deviceToken);
    }

    @Override
    public void onErrorRegisterForPushNoti(Context context, String serviceType, String errorMessage) {
        // Also cleared on failure, so the next registerForPushNoti sends a fresh intent.
        isRegistering = false;
        LogUtils.i(logTag, String.format("onErrorRegisterForPushNoti serviceType:%s, errorMessage:%s", serviceType, errorMessage));
        String message;
        // errorMessage must be non-null, since equals is called on it.
        if (errorMessage.equals(ACCOUNT_MISSING)) {
            message = context.getString(R.string.error_push_no_account);
        } else if (errorMessage.equals(AUTHENTICATION_FAILED)) {
            message = context.getString(R.string.error_push_invalid_account);
        } else {
            message = context.getString(R.string.error_push_common);
        }
        // Any registration error turns push off in EnvManager before observers receive event 30001
        // with the localized message.
        EnvManager.getInstance().setUsePush(false);
        ObserverManager.getInstance().notifyAfterChanging(30001, message);
    }

    /**
     * Carries the callback arguments through the permission helper's param map to
     * onPermissionGrant. The context is held weakly, so a pending permission prompt does not keep
     * it reachable.
     */
    public class PermissionParam {
        public WeakReference<Context> mContextRef;
        public String serviceType;
        public String deviceToken;

        public PermissionParam(Context context, String serviceType, String deviceToken) {
            this.mContextRef = new WeakReference(context);
            this.serviceType = serviceType;
            this.deviceToken = deviceToken;
        }
    }

    /**
     * One helper per instance, built on the application context, so its validating state spans
     * calls to checkPermission.
     */
    private PermissionHelper permissionHelper = new PermissionHelper(MailApplication.getInstance().getApplicationContext());
    public void checkPermission(final Context context, final String serviceType, final String deviceToken) {
        // While a validation is already running, the new token is dropped rather than queued, and
        // the earlier round's params stay in place.
        if(!permissionHelper.isValidating()) {
            // Set true for the duration of the permission prompt; both listener branches set it
            // back to false.
            GuideHelper.setSkipRemoveLayer(true);
            // Resets the shared helper before this round's param and listener are added under the
            // "params" key.
            permissionHelper.clean();
            permissionHelper.clearParam();
            permissionHelper.setParams("params", new PermissionParam(context, serviceType, deviceToken));
            permissionHelper.addPermissionListener(new PermissionListener() {
                @Override
                public void onPermissionGrant() {
                    // Reads the param back under the same key. If the context has since been
                    // collected, the token is not registered this round.
                    PermissionParam param = (PermissionParam) permissionHelper.getParams("params");
                    if(param != null && param.mContextRef.get() != null) {
                        registerDeviceTokenToServer(param.mContextRef.get(), param.serviceType, param.deviceToken);
                    }
                    GuideHelper.setSkipRemoveLayer(false);
                }

                @Override
                public void onPermissionDeny(List<String> deniedList) {
                    GuideHelper.setSkipRemoveLayer(false);
                }
            }).addPermission(Manifest.permission.READ_PHONE_STATE).validate();
        }
    }

    /**
     * Decides for each DAUM account whether its server registration can be trusted or must be
     * redone, then saves the token and fires event 30000. Registration is skipped only when four
     * things hold: the account's last registration succeeded, the token matches both the library's
     * copy and the saved copy, and isLastPush24HourAgo is false. Any Exception fires event 30001
     * instead and leaves the preference unchanged.
     */
    public void registerDeviceTokenToServer(Context context, String serviceType, String deviceToken) {
        try {
            // The empty default makes a first run count as a mismatch for any non-empty
            // deviceToken.
            String savedToken = PreferenceUtils.getSharedPreference(context, "deviceToken", "");
            final String uuid = getUniqueID(context);
            ArrayList<Account> accountlist = AccountManager.getInstance().getAccounts();
            // Two independent checks. One compares the token against what MobilePushLibrary holds,
            // the other against the preference written at the end of this method.
            boolean tokenMissMatchWithLibrary = !MobilePushLibrary.getInstance().checkDeviceToken(context, deviceToken);
            boolean tokenMissMatchWithSaved = !StringUtils.equals(savedToken, deviceToken);
            // Only MD5 digests of tokens go to the log, via getMD5.
            LogUtils.i(logTag, "[regi push] " + (tokenMissMatchWithLibrary ? "NOT same" : "same")             + " with saved token in MobilePushLibrary " + getMD5(MobilePushLibrary.getInstance().getPushNotiDeviceToken(context, "gcm")));
            LogUtils.i(logTag, "[regi push] " + (tokenMissMatchWithSaved ? "NOT same" : "same") + " with saved token in preference " + getMD5(savedToken));
            for (int i = 0; i < accountlist.size(); i++) {
                final Account account = accountlist.get(i);
                // Accounts of other providers are never registered here.
                if (account.getServiceProvider() != MailServiceProvider.DAUM) {
                    continue;
                }
                LogUtils.i(logTag, "[regi push] " + account.getName() + " token is " + getMD5(deviceToken)                 + " 24 hours check:" + account.getSettings().isLastPush24HourAgo()                 + " isRegisterSuccess:" + account.getSettings().getPushRegisterSuccess());

                if (account.getSettings().getPushRegisterSuccess()
                        && !tokenMissMatchWithLibrary
                        && !tokenMissMatchWithSaved
                        && !account.getSettings().isLastPush24HourAgo()
                        ) {
                    //do nothing. very good.
                } else {
                    //check push server register again
                    //same device token, registered before, last push received more than 24 hours ago (do not trust register is working)
                    if (account.getSettings().getPushRegisterSuccess() && !tokenMissMatchWithLibrary && !tokenMissMatchWithSaved && account.getSettings().isLastPush24HourAgo()) {
                        // This is the stale case: everything matches but isLastPush24HourAgo is
                        // true. count is read before the increment. Counts 0, 1 and 2 re-register
                        // and send a crash report. At count 3 the stored value becomes 4 and the
                        // account is skipped with a warning. onRecivePushNotiMessage resets the
                        // count to 0 when a push arrives.
                        int count = account.getSettings().getLongTimeNoPushCount();
                        account.getSettings().setLongTimeNoPushCount(count+1);
                        if (count >= 3) { //calm down message
                            LogUtils.w(logTag, "no push in 24 hour count:" + count);
                            continue;
                        }
                        //크래시 리포팅 - 요정보를 파악
                        LogUtils.makeCrashReport("no push in 24 hour", new RuntimeException("no push in 24 hour"));
                    }
                    // Stamped before re-registering; onRecivePushNotiMessage sets the same value
                    // on every accepted push.
                    account.getSettings().setLastPushReceivedTime(System.currentTimeMillis());

                    //problem may be found
                    //sync registration
                    try {
                        // Accounts with three or more auth failures are left unregistered by this
                        // pass.
                        if (account.getSettings().getAuthFailCount() >= 3) {
                            continue;
                        }
                        // With no local cookie list for the user id, the account is first linked
                        // using its incoming user id and token. Registration then happens in
                        // onLinkSuccess, for the account looked up by the linked id.
                        if (MobileLoginLibrary.getInstance().getLocalCookieList(account.getUserid()) == null) {
                            // Stored in the field, so each later account in the loop replaces the
                            // previous listener reference.
                            accountLinkListener = new DaumLoginAccountLinkListener("registerDeviceTokenToServer") {

                                @Override
                                public void onLinkFail(int errorCode, String errorMessage, String debugMessage) {
                                }

                                @Override
                                public void onLinkSuccess(LoginAccountLinkStatus loginAccountLinkStatus) {
                                    super.onLinkSuccess(loginAccountLinkStatus);
                                    Account account = AccountManager.getAccount(context, loginAccountLinkStatus.associatedDaumId, MailServiceProvider.DAUM);
                                    registerAccountForNewMail(account, uuid, deviceToken);
                                }
                            };
                            MobileLoginLibrary.getInstance().startLoginWithLinkToken(accountLinkListener, account.getIncomingUserid(), account.getToken());
                        } else {
                            registerAccountForNewMail(account, uuid, deviceToken);
                        }
                    } catch (Throwable e) {
                        // A failure for one account is logged, and the loop continues with the
                        // next account.
                        LogUtils.e(logTag, String.format("FAIL :: DaumMailAPI.getInstance().registerForNewMail(%s, %s, %s)", account.getUserid(), uuid, deviceToken), e);
                    }
                }
            }
            //들어 오는 경우는 updated이면서 푸시를 사용하기로 한게 아니면 여기는 들어오지 않는다.
            if (EnvManager.getInstance().canUsePush()) {
                // The global success flag is touched only when it is unset or the token changed.
                // The catch sets it back to false if setting it to true throws.
                if (!EnvManager.getInstance().getPushRegisterSuccess() || !StringUtils.equals(savedToken, deviceToken)) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                EnvManager.getInstance().setPushRegisterSuccess(true);

                            } catch (Throwable e) {
                                EnvManager.getInstance().setPushRegisterSuccess(false);
                            }
                        }
                    }).start();
                }
            }
            // Saved after every account has been handled, so the next call compares against this
            // token. On an exception this line is skipped, the mismatch persists, and the next
            // call retries every account.
            PreferenceUtils.putSharedPreference(context, "deviceToken", deviceToken);
            //성공
            ObserverManager.getInstance().notifyAfterChanging(30000);
        } catch (Exception e) {
            // A RuntimeException while READ_PHONE_STATE is not granted is only printed to stderr;
            // any other failure goes to LogUtils.e. Both paths fire event 30001.
            if(e instanceof RuntimeException && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                //must be not permission
                e.printStackTrace();
            } else {
                LogUtils.e(logTag, "Register Fail", e);
            }
            ObserverManager.getInstance().notifyAfterChanging(30001);
        }
    }

    /**
     * Registers one account with the server, off the main thread when needed. Synchronizing on the
     * manager serializes registrations coming from the loop and from link callbacks. An empty uuid
     * skips the call and leaves the account's success flag as it was.
     */
    private void registerAccountForNewMail(final Account account, final String uuid, final String deviceToken) {
        runOffMainThread(new Runnable() {
            @Override
            public void run() {
                synchronized (PushLibraryCallbackManager.this) {
                    if (!SStringUtils.isEmpty(uuid)) {
                        try {
                            LogUtils.d(logTag, String.format("DaumMailAPI.getInstace().registerForNewMail(%s, %s, %s)", account.getUserid(), uuid, deviceToken));
                            DaumMailAPI.getInstance().registerForNewMail(account, uuid, deviceToken);
                            account.getSettings().setPushRegisterSuccess(true);
                            // On success the shared counter is told so, and the account is marked
                            // registered; this mark lets the first condition in
                            // registerDeviceTokenToServer pass next time.
                            registerErrorCounter.setSuccess();
                        } catch (Throwable e) {
                            // setFail decides whether this failure reaches LogUtils.e. Every
                            // failure is still written to the file log and clears the account's
                            // success flag, so the next registerDeviceTokenToServer retries that
                            // account.
                            if (registerErrorCounter.setFail()) {
                                LogUtils.e(logTag, String.format("FAIL :: registerForNewMail(%s, %s, %s)", account.getUserid(), uuid, deviceToken) + " count:" + registerErrorCounter.getCount(), e);
                            }
                            FileLogUtil.writeToFile(logTag, String.format("FAIL :: registerForNewMail(%s, %s, %s)", account.getUserid(), uuid, deviceToken) + " count:" + registerErrorCounter.getCount());
                            account.getSettings().setPushRegisterSuccess(false);
                        }
                    }
                }
            }
        });
    }

    /**
     * Static and shared by all accounts, so successes and failures from different accounts feed
     * one count.
     */
    static LogUtils.LogMonitorCount registerErrorCounter = new LogUtils.LogMonitorCount("pushRegisterErrorCount", 2);

    /**
     * Holds the most recent link listener created in registerDeviceTokenToServer.
     */
    DaumLoginAccountLinkListener accountLinkListener;

    /*
     * 라이브러리 -> 서버 , gcm token push noti 서비스 등록
     */
    public void registerForPushNoti(Context context) {
        //토큰을 등록할 이유가 없을때는 등록하지 않는다. (ID가 없지만 gcm.token을 받을 이유는 없으니)
        if (AccountManager.getInstance().sizeDaum() > 0) {
            // Reached only when at least one DAUM account exists. The flag is set after the
            // library call, so if that call throws, isRegistering stays false and a retry is
            // possible.
            LogUtils.i(logTag, "registerForPushNoti isRegistering:" + isRegistering);
            if (!isRegistering) {
                /*
                    push noti 등록하기 (안드로이드 자바 클라이언트로 부터 등록하기)
                 */
                Intent intent = new Intent("com.google.android.c2dm.intent.REGISTER");
                // The C2DM REGISTER action carrying the sender extra is handed to
                // MobilePushLibrary rather than started directly.
                intent.putExtra("sender", SENDER_ID);
                MobilePushLibrary.getInstance().registerForPushNoti(context, intent);
                isRegistering = true;
            }
        }
    }

    /*
     * 라이브러리 -> 서버 , push noti 서비스 해지
     */

    public void unregisterForPushNoti(Context context) throws PushNotiException {
        // successDisablePushNoti runs only if disablePushNoti returns normally. Any failure is
        // logged and rethrown to the caller.
        try {
            /*
               push noti 해지하기
             */
            disablePushNoti(context);
            successDisablePushNoti(context);
        } catch (Exception e) {
            LogUtils.e(logTag, "Unregister Fail", e);
            throw e;
        }
    }

    /**
     * Runs the task on a new thread when called from the main thread, otherwise runs it directly.
     * @param runnable task to run
     */
    private static void runOffMainThread(Runnable runnable) {
        // Compares the current thread with the main looper's thread. Main-thread callers never
        // block on the task, while a background caller runs it synchronously and it finishes
        // before the caller continues.
        if(Thread.currentThread() == Looper.getMainLooper().getThread()) {
            new Thread(runnable).start();
        } else {
            runnable.run();
        }
    }

    public void disablePushNoti(Context context) throws PushNotiException {
        // The empty default stands for a token that was never saved; after an earlier disable the
        // saved value is "EXPIRED".
        final String deviceToken = PreferenceUtils.getSharedPreference(context, "deviceToken", "");
        final String uuid = getUniqueID(context);

        final ArrayList<Account> accountList = AccountManager.getInstance().getAccounts();
        for (int i = 0; i < accountList.size(); i++) {
            final Account account = accountList.get(i);
            if (account.getServiceProvider() != MailServiceProvider.DAUM) {
                continue;
            }
            try {
                // From the main thread the server call runs in the background. In that case the
                // success flag below is cleared before the call finishes, and whatever the call's
                // outcome.
                runOffMainThread(new Runnable() {
                    @Override
                    public void run() {
                        /*
                          푸시 서버 해지하기
                        */
                        try {
                            DaumMailAPI.getInstance().unregisterForNewMail(account, uuid, deviceToken);
                        } catch (Exception e) {
                            LogUtils.d(logTag, "FAIL :: DaumMailAPI.getInstace().unregisterForNewMail(" + account.getEmail() + ", " + uuid + ", "
                                    + deviceToken + ");" , e);
                        }
                    }
                });
                account.getSettings().setPushRegisterSuccess(false);
            } catch(Throwable e) {
                LogUtils.d(logTag, "FAIL :: DaumMailAPI.getInstance().unregisterForNewMail(daumid,, uuid, deviceToken);", e);
            }

        }
        // The device-level unregister is skipped when no token was ever saved. An "EXPIRED" value
        // is non-empty and is still sent.
        if (StringUtils.isNotEmpty(deviceToken)) {
            try {
            /*
               푸시 서버 해지하기
             */
                MailAPI.getInstance().unregisterForPushNoti(uuid, deviceToken);
            } catch(Throwable e) {
                LogUtils.d(logTag, "FAIL :: MailAPI.getInstance().unregisterForPushNoti(uuid, deviceToken)", e);
            }
        }
        /*
          push noti 해지 로컬에 저장한 정보 삭제하기
        */
        MobilePushLibrary.getInstance().unregisterForPushNoti(context, true);
    }

    public void successDisablePushNoti(Context context) {
        // The next registerDeviceTokenToServer sees savedToken "EXPIRED", which counts as a
        // mismatch for any other token, so every account is re-registered.
        PreferenceUtils.putSharedPreference(context, "deviceToken", "EXPIRED");
        EnvManager.getInstance().setUsePush(false);
    }

    /**
     * Expects JSON with a top-level "token" and a "data" object; a "version" key marks a campaign
     * push. A message is acted on only when its token passes both the library check and the
     * saved-token check.
     */
    @Override
    public void onRecivePushNotiMessage(Context context, String serviceType, String message) {
        try {
            LogUtils.d(logTag, "message: " + message);
            JSONObject totalObj = new JSONObject(message);
            String receivedDeviceToken = totalObj.getString("token");
            // The "EXPIRED" default means that, with no saved token, the saved-token check fails
            // for any received token other than that string.
            String deviceToken = PreferenceUtils.getSharedPreference(context, "deviceToken", "EXPIRED");

            //check if it's my token
            if (!MobilePushLibrary.getInstance().checkDeviceToken(context, receivedDeviceToken)) {
                FileLogUtil.writeToFile(logTag, "token error received md5: " + getMD5(receivedDeviceToken) + " server md5:" + getMD5(MobilePushLibrary.getInstance().getPushNotiDeviceToken(context, "gcm")));
                if (BuildSettings.getInstance().isDebug()) {
                    RuntimeException exception = new RuntimeException("Bad Token - it's not my token");
                    // Only mail-shaped debug payloads are parsed for the report, because campaign
                    // payloads carry different data.
                    if (!totalObj.has("version")) {//version이 있는 경우는 캠페인 용으로 MAIL Push data와 겹치지 않는 데이터를 가지고 있다.
                        JSONObject dataObj = totalObj.getJSONObject("data");
                        if (dataObj != null) {
                            PushMessage pushMessage = parsePushMessage(dataObj);
                            Account account = AccountManager.getAccount(context, pushMessage.getDaumid(), MailServiceProvider.DAUM);
                            FileLogUtil.writeToFile(logTag, "push:"+pushMessage.toString() + " account:" + (account != null ? account.getEmail() : "invalid"));
                            LogUtils.makeCrashReport("push:"+pushMessage.toString() + " account:" + (account != null ? account.getEmail() : "invalid"), exception);
                        }
                    }
                }
            } else if (!StringUtils.equals(deviceToken, receivedDeviceToken)) {
                // The library knows this token but it differs from the saved one, so the message
                // is logged and dropped as well.
                FileLogUtil.writeToFile(logTag, "token error 2 received md5: " + getMD5(receivedDeviceToken) + " device md5:" + getMD5(deviceToken));
                if (BuildSettings.getInstance().isDebug()) {
                    RuntimeException exception = new RuntimeException("Bad Token - it's not saved");
                    LogUtils.makeCrashReport("token error 2 received md5: " + getMD5(receivedDeviceToken) + " device md5:" + getMD5(deviceToken), exception);
                }
            } else {
                if (!totalObj.has("version")) {//version이 있는 경우는 캠페인 용으로 MAIL Push data와 겹치지 않는 데이터를 가지고 있다.
                    JSONObject dataObj = totalObj.getJSONObject("data");
                    PushMessage pushMessage = parsePushMessage(dataObj);
                    FileLogUtil.writeToFile(logTag, "push receive receivedToken:"+getMD5(receivedDeviceToken) + " ID:" + pushMessage.getDaumid());
                    Account account = AccountManager.getAccount(context, pushMessage.getDaumid(), MailServiceProvider.DAUM);
                    // A push for a user with no matching DAUM account is dropped.
                    if (account == null) {
                        LogUtils.e(logTag, "Bad user : " + pushMessage.getDaumid());
                        return;
                    }

                    // Mail pushes are deduplicated by user and message id; other types also by
                    // address. A duplicate returns before the insert and before event 30003.
                    if (pushMessage.isMail()) {
                        if (PushMessageDAO.getInstance().hasDuplicateMailPush(context, pushMessage.getDaumid(), pushMessage.getMessageId())) {
                            LogUtils.e(logTag, "Duplicate PushMessage : " + pushMessage);
                            return;
                        }
                    } else if (PushMessageDAO.getInstance().hasDuplicateSentNotiPush(context, pushMessage.getDaumid(), pushMessage.getMessageId(), pushMessage.getAddress())) {
                        LogUtils.e(logTag, "Duplicate PushMessage : " + pushMessage);
                        return;
                    }

                    // Accepting a push resets the time and the counter that
                    // registerDeviceTokenToServer uses to detect stale registrations.
                    account.getSettings().setLastPushReceivedTime(System.currentTimeMillis());
                    account.getSettings().setLongTimeNoPushCount(0);
                    PushMessageDAO.getInstance().insertPush(context, pushMessage);


                    // The alarm is scheduled against the account's id using the application
                    // context, not the callback's context.
                    PushAlarm.set(MailApplication.getInstance().getApplicationContext(), account.getId());
                } else {
                    //check version and then send to service connector
                    if (!EnvManager.getInstance().canUsePush()) {
                        // Campaign pushes are ignored while push use is off in EnvManager.
                        return;
                    }
                    //버전 체크
                    if (!CampaignUtils.checkNotifiableVersion(totalObj.getString("version"))) {
                        // A version rejected by CampaignUtils is logged and the message is
                        // dropped.
                        LogUtils.d(logTag, "Not target version : " + totalObj.getString("version"));
                        return;
                    }

                    //정상
                    JSONObject dataObj = totalObj.getJSONObject("data");
                    // All seven keys are required. getString throws JSONException for a missing
                    // key, which drops the whole campaign in the outer catch.
                    CampaignNotification notification = new CampaignNotification();
                    notification.setId(dataObj.getString("id"));
                    notification.setIcon(dataObj.getString("icon"));
                    notification.setTitle(dataObj.getString("title"));
                    notification.setBody(dataObj.getString("body"));
                    notification.setTicker(dataObj.getString("ticker"));
                    notification.setMarket(dataObj.getString("market"));
                    notification.setUrl(dataObj.getString("url"));

                    Bundle bundle = new Bundle();
                    bundle.putSerializable("campaign", notification);

                    // Sent to the service connector with code 600, with the notification stored
                    // under the "campaign" key.
                    MailApplication.getInstance().getMailServiceConnector().send(600, bundle);
                }
                // Fires only after a mail push has been stored or a campaign dispatched, never
                // after an early return.
                ObserverManager.getInstance().notifyAfterChanging(30003);
            }
        } catch (Exception e) {
            // Any parse or other Exception drops the message after it is logged.
            LogUtils.e(logTag, "Bad Push Message", e);
        }
    }

    /**
     * Every listed key is required; a missing one throws JSONException to the caller.
     * "messageDate" is read as a long.
     */
    private static PushMessage parsePushMessage(final JSONObject dataObj) throws JSONException {
        PushMessage pushMessage = new PushMessage();
        pushMessage.setUserid(dataObj.getString("userid"));
        pushMessage.setFolderName(dataObj.getString("folderName"));
        pushMessage.setMessageId(dataObj.getString("messageId"));
        pushMessage.setSubject(dataObj.getString("subject"));
        pushMessage.setAddress(dataObj.getString("address"));
        pushMessage.setType(dataObj.getString("type"));
        pushMessage.setMessageDate(dataObj.getLong("messageDate"));
        pushMessage.setSync(dataObj.getString("sync"));
        return pushMessage;
    }

    /**
     * Used as the uuid both for server registration and for unregistration.
     */
    public static String getUniqueID(Context context) {
        return DeviceUniqueIdGenerator.getDeviceUniqueId(context);
    }

    /**
     * Returns the hex MD5 of the string, or an empty string for null.
     */
    public static String getMD5(String string) {
        // A null input returns this empty string, so log lines show an empty digest instead of
        // failing.
        String md5String = "";
        if (string == null) {
            return md5String;
        }

        MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset.
            md.update(string.getBytes());
            byte[] messageDigest = md.digest();
            StringBuffer md5StringBuffer = new StringBuffer();

            // Create Hex String
            for (int i = 0; i < messageDigest.length; i++)
                md5StringBuffer.append(Integer.toString((messageDigest[i] & 255) + 0x100, 16).substring(1));
            // Each byte b becomes (b & 255) + 0x100 written in base 16, with its leading "1"
            // dropped. Byte 0x0A gives 0x10A, then "10a", then "0a", so every byte yields exactly
            // two digits and the 16 digest bytes give 32 hex characters.
            md5String = md5StringBuffer.toString();
        } catch (NoSuchAlgorithmException e) {
            // If MD5 is unavailable, the trace is printed and the empty string is returned.
            e.printStackTrace();
        }

        return md5String;
    }
}
