/*
 * Keeps the device's FCM push token and registers or unregisters it with the mail server for each
 * Daum account. A holder-based singleton caches the current and previous token. getFCMToken
 * resolves a token, fetching one through the thread pool when the given one is empty, and records
 * it; validateToken accepts either cached value. Registration runs on the RxJava io scheduler,
 * fetches the server's token list per account, and syncTokens decides which entries to add or
 * delete, reporting each decision through an IProcessRegisterToken callback that calls the server
 * API. When each registration stream terminates, the old device ID is reset and the cleanup period
 * is restarted.
 */
package net.daum.android.solmail.push;

import android.support.annotation.NonNull;
import android.support.v4.util.Pair;
import android.text.TextUtils;

import com.google.firebase.iid.FirebaseInstanceId;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.concurrent.Future;

import javax.mail.MessagingException;

import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.account.AccountManager;
import net.daum.android.solmail.api.CinnamonAPIManager;
import net.daum.android.solmail.api.model.TokenInfoType;
import net.daum.android.solmail.api.response.TokensInfoRspType;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.util.DeviceUniqueIdGenerator;
import net.daum.android.solmail.util.ExpireValidator;
import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.util.MailThreadPool;
import net.daum.mf.common.BuildSettings;

import rx.Observable;
import rx.schedulers.Schedulers;

public class PushManager {

    public static final String TAG = "PushManager";

    /**
     * Receives the decisions made by syncTokens. The implementation in registerTokenForAccount
     * turns each one into a server register or unregister call and only logs failures.
     */
    interface IProcessRegisterToken {
        void onAddToken(Account account, String deviceId, String token, String message);
        void onDeleteToken(Account account, String deviceId, String token, String message);
    }

    /**
     * The singleton is built on the first getInstance call; construction reads the MailApplication
     * context for the device ID generator, so the application must already exist.
     */
    static final class InstanceHolder {
        static volatile PushManager instance = new PushManager();
    }

    public static PushManager getInstance() {
        return InstanceHolder.instance;
    }

    // validateToken 에서 이전 토큰까지 유효한 토큰으로 보기 위해 보관한다.
    private volatile String previousToken = "";
    /**
     * An empty string means no token is known yet; currentOrFetchedToken and resolveToken treat
     * empty as a reason to fetch.
     */
    private volatile String currentToken = "";

    private DeviceUniqueIdGenerator deviceIdGenerator =
            new DeviceUniqueIdGenerator(MailApplication.getInstance().getApplicationContext());

    private PushManager() {
    }

    /**
     * Clearing both makes the next token lookup fetch again from Firebase and stops validateToken
     * from accepting the old previous token.
     */
    public synchronized void resetToken() {
        previousToken = "";
        currentToken = "";
    }

    @NonNull
    public String getCachedDeviceID() {
        // Blocks until the generator produces its ID pair and returns the first element, the same
        // value registration uses as deviceId.
        return deviceIdGenerator.getBlockingDeviceUniqueID().first;
    }

    public Future<String> getFCMTokenFuture() {
        // Runs the lookup on the shared pool, so callers wait on the Future instead of calling
        // Firebase on their own thread.
        return MailThreadPool.getPool().submit(this::currentOrFetchedToken);
    }

    private String currentOrFetchedToken() throws Exception {
        // Writes currentToken without the lock used by rememberToken and without updating
        // previousToken. If Firebase fails, getPushToken returns empty, so the field stays empty
        // and the next call tries again.
        if (TextUtils.isEmpty(currentToken)) {
            currentToken = getPushToken();
        }
        return currentToken;
    }

    /**
     * 토큰이 현재 또는 이전 FCM 토큰과 같은지 검사한다.
     *
     * @param fcmToken 검사할 토큰
     * @return true : 유효한 토큰임, false : 유효하지 않은 토큰임.
     */
    public boolean validateToken(String fcmToken) {
        // Passing currentToken returns it unchanged when it is non-empty; otherwise the call
        // blocks while a token is fetched and remembered. A null fcmToken fails both checks and is
        // always invalid.
        if (fcmToken != null && fcmToken.equals(getBlockingFCMToken(currentToken))) {
            return true;
        } else if (fcmToken != null && fcmToken.equals(previousToken)) {
            return true;
        }
        LogUtils.w(TAG, "[PushRegi] invalid token");
        return false;
    }

    public void registerToken(Account targetAccount) {
        processRegistgerToken(null, targetAccount);
    }

    /**
     * Compares the server's registered tokens for one account with this device's deviceId and
     * fcmToken, and reports adds and deletes through callback. Example with deviceId A, token t1
     * and server entries (A,t1), (A,t0), (B,t1): the first sets added, the second is deleted as
     * Changed token, the third as Changed deviceID, and no add follows. An empty or missing list
     * leads to a single add. A MessagingException on the list fetch returns before the account is
     * marked successful.
     */
    private static void syncTokens(Account targetAccount, String deviceId, String oldDeviceId,
            String savedDeviceId, String fcmToken, boolean deleteNotDaum, @NonNull IProcessRegisterToken callback) {

        TokensInfoRspType tokens;
        try {
            tokens = CinnamonAPIManager.getInstance().getTokens(targetAccount);
        } catch (MessagingException e) {
            LogUtils.exception(TAG, "[PushRegi] ", e);
            return;
        }

        if (tokens == null || tokens.getTokens() == null || tokens.getTokens().size() <= 0) {
            // 등록된 토큰이 없으면 first register 로 추가한다.
            callback.onAddToken(targetAccount, deviceId, fcmToken, "first register");
        } else {
            // FCM Token 밎 deviceID 로 등록여부를 확인한다.
            boolean added = false;
            for (TokenInfoType tokenInfo : tokens.getTokens()) {
                // The exact match is checked first, so this device's current entry is never
                // deleted by the rules below, including the V1MA rule.
                if (deviceId.equals(tokenInfo.getDeviceid()) && fcmToken.equals(tokenInfo.getToken())) {
                    added = true;
                    continue;
                }

                // V1MA 로 시작하지 않는 deviceId 삭제.
                if (deleteNotDaum && !tokenInfo.getDeviceid().startsWith("V1MA")) {
                    callback.onDeleteToken(targetAccount, tokenInfo.getDeviceid(), tokenInfo.getToken(), "DeviceID Removed<V1MA check>");
                    continue;
                }

                // 삭제되어야 할 토큰 목록
                // 1) deviceId 동일, fcmToken 변경
                if (deviceId.equals(tokenInfo.getDeviceid()) && !fcmToken.equals(tokenInfo.getToken())) {
                    callback.onDeleteToken(targetAccount, tokenInfo.getDeviceid(),
                            tokenInfo.getToken(), "Changed token");
                } else if (!deviceId.equals(tokenInfo.getDeviceid()) && fcmToken.equals(tokenInfo.getToken())) {
                    // 2) fcmToken 동일, deviceId 변경
                    callback.onDeleteToken(targetAccount, tokenInfo.getDeviceid(),
                            tokenInfo.getToken(), "Changed deviceID");
                } else if (savedDeviceId != null && savedDeviceId.equals(tokenInfo.getDeviceid())) {
                    // 3) 저장되어 있던 deviceId 는 제거한다.
                    callback.onDeleteToken(targetAccount, tokenInfo.getDeviceid(),
                            tokenInfo.getToken(), "Saved deviceId");
                } else if (oldDeviceId != null && !oldDeviceId.equals(deviceId) && oldDeviceId.equals(tokenInfo.getDeviceid())) {
                    // 4) 현재 deviceId 와 다른 이전 deviceId 는 삭제해 준다.
                    callback.onDeleteToken(targetAccount, tokenInfo.getDeviceid(),
                            tokenInfo.getToken(), "Old deviceId");
                } else {
                    // 다른 단말의 토큰일 수 있으므로 삭제하지 않고 디버그 빌드에서 로그만 남긴다.
                    if (BuildSettings.getInstance().isDebug()) {
                        LogUtils.v(TAG, "[PushRegi] " + LogUtils.getMaskedEmail(targetAccount.getEmail())
                                + " IGNORED maybe other device {deviceId:" + tokenInfo.getDeviceid()
                                + ", token:" + LogUtils.getTokenLog(tokenInfo.getToken()) + "}");
                    }
                }
            }

            // Runs once after the loop, so each account gets at most one add, however many entries
            // were deleted.
            if (!added) {
                // deviceId, FCM Token 이 일치하는 값이 없으면 Add 하도록 한다.
                callback.onAddToken(targetAccount, deviceId, fcmToken, "changed");
            } else {
                if (BuildSettings.getInstance().isDebug()) {
                    LogUtils.v(TAG, "[PushRegi] " + LogUtils.getMaskedEmail(targetAccount.getEmail())
                            + " ADDED Already {deviceId:" + deviceId + ", token:"
                            + LogUtils.getTokenLog(fcmToken) + "}");
                }
            }
        }
        // Reached even when individual add or delete calls failed, because the callback only logs
        // those errors; only a failed list fetch leaves the flag false.
        targetAccount.getSettings().setPushRegisterSuccess(true);
    }

    public String getBlockingFCMToken(String fcmToken) {
        try {
            // An empty stream or any error yields an empty string, which callers treat as no
            // token.
            return getFCMToken(fcmToken).toBlocking().singleOrDefault("");
        } catch (Exception e) {
            LogUtils.exception(TAG, "getBlockingFCMToken fail", e);
        }
        return "";
    }

    public Observable<String> getFCMToken(String fcmToken) {
        // Wrapping the value lets resolveToken either pass it through or switch to the pool fetch;
        // rememberToken then stores every emitted token.
        return Observable.just(fcmToken)
                .concatMap(token -> resolveToken(fcmToken, token))
                .doOnNext(this::rememberToken);
    }

    /**
     * Both parameters carry the same value when called from getFCMToken. An empty value is
     * replaced by the cached or freshly fetched token.
     */
    private Observable resolveToken(String fcmToken, String currentToken) {
        // 넘어온 토큰이 null 이거나 비어 있으면 다시 가져온다.
        if (TextUtils.isEmpty(currentToken)) {
            return Observable.from(getFCMTokenFuture());
        }
        return Observable.just(fcmToken);
    }

    private synchronized void rememberToken(String fcmToken) {
        // When the token changes, the old one becomes previousToken, so validateToken still
        // accepts it. An unchanged token leaves both fields as they are.
        if (currentToken == null || !currentToken.equals(fcmToken)) {
            // 현재 토큰이 null 이거나 다른값이면 이전토큰에 변경전 토큰값을 셋팅하고 현재 토큰을 변경한다.
            previousToken = currentToken;
            currentToken = fcmToken;
        }
    }

    public void initialize() {
        LogUtils.i(TAG, "initialize");
        // Runs on a pool thread because getPushToken blocks on Firebase.
        MailThreadPool.getPool().execute(this::registerPendingToken);
    }

    private void registerPendingToken() {
        // Skipped when no Daum account exists or when Firebase returns no token.
        if (AccountManager.getInstance().sizeDaum() > 0) {
            String token = getPushToken();
            if (!TextUtils.isEmpty(token)) {
                processRegistgerToken(token, null);
            }
        }
    }

    public void processRegistgerToken(String fcmToken, Account targetAccount) {
        // Results are only logged, so callers cannot learn whether registration succeeded.
        processRegistgerTokenObservable(fcmToken, targetAccount)
                .subscribe(PushManager::logRegisterSuccess, PushManager::logRegisterFailure);
    }

    private static void logRegisterSuccess(Account targetAccount) {
        if (BuildSettings.getInstance().isDebug()) {
            LogUtils.v(TAG, "[PushRegi] register " + targetAccount.getEmail() + " success");
        }
    }

    private static void logRegisterFailure(Throwable error) {
        LogUtils.exception("[PushRegi] register fail ", error);
    }

    public Observable<Account> processRegistgerTokenObservable(String fcmToken, Account targetAccount) {
        LogUtils.i(TAG, "[PushRegi] processRegistgerToken account:[" +
                (targetAccount != null ? " targetAccount:" + LogUtils.getMaskedEmail(targetAccount.getEmail()) : "all") + "]");

        // Read when the Observable is built, not when it is subscribed, so the value is taken
        // before finishRegistration resets it.
        String oldDeviceID = deviceIdGenerator.getOldDeviceID();

        // Empty tokens are filtered out, so an unavailable token completes the stream without
        // touching any account and without reaching finishRegistration.
        return getFCMToken(fcmToken)
                .filter(token -> !TextUtils.isEmpty(token))
                .concatMap((token) -> registerForDevice(targetAccount, oldDeviceID, token))
                // subscribeOn 으로 별도의 thread 에서 동작시킨다.
                .subscribeOn(Schedulers.io());
    }

    private Observable registerForDevice(Account targetAccount, String oldDeviceID, String token) {
        return deviceIdGenerator.getDeviceUniqueID()
                .concatMap(deviceIDs -> registerDaumAccounts(targetAccount, token, oldDeviceID, deviceIDs));
    }

    private Observable registerDaumAccounts(Account targetAccount, String token, String oldDeviceID, Pair<String, String> deviceIDs) {
        // Emits the account list once and flattens it, so each eligible account is processed in
        // turn on the io thread. doOnTerminate runs after the last account or on an error.
        return Observable.just(AccountManager.getInstance().getAccounts())
                .flatMap(Observable::from)
                .filter(account -> shouldRegister(targetAccount, account))
                .doOnNext(account -> registerTokenForAccount(token, deviceIDs, oldDeviceID, account))
                .doOnTerminate(this::finishRegistration);
    }

    private Boolean shouldRegister(Account targetAccount, Account account) {
        // A null targetAccount selects every Daum account. Accounts with three or more
        // authentication failures are skipped.
        return account != null
                && account.isDaum()
                && ((targetAccount == null) || targetAccount.equals(account))
                && account.getSettings().getAuthFailCount() < 3;
    }

    private void registerTokenForAccount(String token, Pair<String, String> deviceIDs, String oldDeviceID, Account account) {
        String deviceId = deviceIDs.first;
        String savedDeviceId = deviceIDs.second;

        LogUtils.i(TAG, "[PushRegi] processRegistgerToken account:[" + LogUtils.getMaskedEmail(account.getEmail())
            + "] fcmToken:" + LogUtils.getTokenLog(token));

        // Cleared first, so the flag stays false if syncTokens returns early on a failed token
        // list fetch.
        account.getSettings().setPushRegisterSuccess(false);

        boolean deleteV1MA = false;
        // The V1MA cleanup is enabled only in debug builds and only once the cleanup period has
        // expired; finishRegistration restarts that period.
        if (BuildSettings.getInstance().isDebug()) {
            deleteV1MA = ExpireValidator.getInstance().isExpire(ExpireValidator.Key.KEY_DEVICE_ID_CLEANUP_PERIOD);
        }

        syncTokens(account, deviceId, oldDeviceID, savedDeviceId, token, deleteV1MA, new IProcessRegisterToken() {

            @Override
            public void onAddToken(Account targetAccount, String deviceId, String token, String message) {
                LogUtils.i(TAG, "[PushRegi] " + LogUtils.getMaskedEmail(targetAccount.getEmail())
                    + " ADD TOKEN " + message + " {deviceId:" + deviceId + ", token:" + LogUtils.getTokenLog(token) + "}");
                try {
                    CinnamonAPIManager.getInstance().registerToken(targetAccount, deviceId, token);
                } catch (MessagingException e) {
                    LogUtils.exception("[PushRegi] registerToken fail", e);
                }
            }

            @Override
            public void onDeleteToken(Account targetAccount, String deviceId, String token, String message) {
                LogUtils.i(TAG, "[PushRegi] " + LogUtils.getMaskedEmail(targetAccount.getEmail())
                    + " DELETE TOKEN " + message + " {deviceId:" + deviceId + ", token:" + LogUtils.getTokenLog(token) + "}");
                try {
                    CinnamonAPIManager.getInstance().unregisterToken(targetAccount, deviceId, token);
                } catch (Exception e) {
                    LogUtils.exception("[PushRegi] unregisterToken fail", e);
                }
            }
        });
    }

    private void finishRegistration() {
        // Called on completion or error of the account stream, so the reset and the period update
        // happen even when an account fails.
        deviceIdGenerator.resetOldDeviceID();

        ExpireValidator.getInstance().update(ExpireValidator.Key.KEY_DEVICE_ID_CLEANUP_PERIOD);
        LogUtils.i(TAG, "[PushRegi] terminate regist token");
    }

    public void processUnRegistgerToken() {
        // Uses the cached token, fetching one if none is cached, and sends an unregister request
        // for every Daum account under the first element of the device ID pair.
        getFCMToken(currentToken)
                .concatMap(this::unregisterForDevice)
                // subscribeOn 으로 별도의 thread 에서 동작시킨다.
                .subscribeOn(Schedulers.io())
                .subscribe(PushManager::logUnregisterSuccess, PushManager::logError);
    }

    private Observable unregisterForDevice(String token) {
        return deviceIdGenerator.getDeviceUniqueID()
                .concatMap(deviceIds -> unregisterDaumAccounts(token, deviceIds));
    }

    private static Observable unregisterDaumAccounts(String token, Pair<String, String> deviceIds) {
        // A null or empty account list is filtered out before flattening, so no request is sent.
        return Observable.just(AccountManager.getInstance().getAccounts())
                .filter(PushManager::hasAccounts)
                .flatMap(Observable::from)
                .filter(PushManager::isDaumAccount)
                .doOnNext(account -> unregisterTokenForAccount(deviceIds, token, account));
    }

    private static Boolean hasAccounts(ArrayList accounts) {
        return accounts != null && accounts.size() > 0;
    }

    private static Boolean isDaumAccount(Account account) {
        return account.isDaum();
    }

    private static void unregisterTokenForAccount(Pair<String, String> deviceIds, String token, Account account) {
        // Errors are caught per account, so one failed request does not stop the remaining
        // accounts.
        try {
            LogUtils.i(TAG, "[PushRegi] unregisterToken [" + LogUtils.getMaskedEmail(account.getEmail())
                    + "] deviceId:" + deviceIds.first + " token:" + LogUtils.getTokenLog(token));

            CinnamonAPIManager.getInstance().unregisterToken(account, deviceIds.first, token);
        } catch (Exception e) {
            LogUtils.exception(TAG, LogUtils.getMaskedEmail(account.getEmail()) + " unregister fail", e);
        }
    }

    private static void logUnregisterSuccess(Account account) {
        if (BuildSettings.getInstance().isDebug()) {
            LogUtils.v(TAG, "[PushRegi] unregisterToken " + account.getEmail() + " success");
        }
    }

    private static void logError(Throwable error) {
        LogUtils.exception(error);
    }

    /**
     * Returns the lowercase hex MD5 of str's bytes in the default charset. It returns an empty
     * string for null input or when MD5 is unavailable.
     */
    public static String getMD5(String str) {
        if (str == null) {
            return "";
        }
        String md5Str = "";
        try {
            MessageDigest mdigest = MessageDigest.getInstance("MD5");
            mdigest.update(str.getBytes());
            byte[] digest = mdigest.digest();
            StringBuffer sBuf = new StringBuffer();
            for (int i = 0; i < digest.length; i++) {
                // Adding 0x100 forces three hex digits, and substring(1) drops the first one while
                // keeping a leading zero: byte 0x0a gives 266, then "10a", then "0a".
                sBuf.append(Integer.toString((digest[i] & 0xff) + 0x100, 16).substring(1));
            }
            md5Str = sBuf.toString();
        } catch (NoSuchAlgorithmException ex) {
            LogUtils.exception(ex);
        }
        return md5Str;
    }

    public static String getPushToken() {
        try {
            // Blocks until Firebase answers, which is why the callers shown invoke it from pool
            // threads. Any failure is sent as a crash report and turned into an empty string.
            return FirebaseInstanceId.getInstance().getToken("YOUR_FCM_SENDER_ID", "FCM");
        } catch (Exception e) {
            LogUtils.makeCrashReport(TAG, "MAIL_FCM_TOKEN_FAIL", e);
        }
        return "";
    }
}
