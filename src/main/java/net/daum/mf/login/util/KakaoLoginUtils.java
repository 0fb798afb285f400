/*
 * Drives the Kakao SDK session for KakaoTalk login and resets the last login account after an
 * unlink. reopenKakaoSession stores the application context in the static appContext, installs
 * KakaoSDKAdapter if the SDK has no adapter, clears the preferences file named after the manifest
 * app key, closes the current session and opens a new one with the caller's callback. The adapter
 * reads appContext only when the SDK asks, so it sees whatever the latest reopen stored.
 * handleUnlinkGlue rebuilds the last account without its Kakao link, stores it with a freshly
 * fetched token and tells the login listeners.
 */
package net.daum.mf.login.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.kakao.auth.ApprovalType;
import com.kakao.auth.AuthType;
import com.kakao.auth.IApplicationConfig;
import com.kakao.auth.ISessionCallback;
import com.kakao.auth.ISessionConfig;
import com.kakao.auth.KakaoAdapter;
import com.kakao.auth.KakaoSDK;
import com.kakao.auth.Session;

import net.daum.mf.login.LoginAccount;
import net.daum.mf.login.LoginKakaoAccountLinkStatus;
import net.daum.mf.login.impl.Logging;
import net.daum.mf.login.impl.LoginAccountManager;
import net.daum.mf.login.impl.LoginListenerManager;
import net.daum.mf.login.impl.exception.GetAuthTokenException;

public abstract class KakaoLoginUtils {
    /**
     * Null until reopenKakaoSession first runs; shared with KakaoSDKAdapter, which returns it as
     * the application context.
     */
    static Context appContext;

    /**
     * 카카오톡 세션 오픈.
     * KakaoSdk init 전역변수인 Context 초기화 때문에 Activity 를 사용한다.
     *
     * @param activity 카카오톡 인증 요청하는 activity.
     */
    public static void reopenKakaoSession(final Activity activity, ISessionCallback sessionCallback) {
        /** 재 시작시 {@link com.kakao.auth.KakaoSDK} 정상적으로 초기화 시켜준다. **/
        appContext = activity.getApplicationContext();
        // Initializes only when no adapter is set; an already initialized SDK is accepted as is.
        if (KakaoSDK.getAdapter() == null) {
            try {
                KakaoSDK.init(new KakaoSDKAdapter());
            } catch (KakaoSDK.AlreadyInitializedException e) {
                // no action
            }
        }

        // Stays null when the manifest meta-data has no "com.kakao.sdk.AppKey" entry or reading it
        // fails; the failure is only logged.
        String appKey = null;
        // App 정보에서 appKey 가져오기.
        try {
            final ApplicationInfo applicationInfo = activity.getPackageManager()
                    .getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo != null && applicationInfo.metaData != null) {
                appKey = applicationInfo.metaData.getString("com.kakao.sdk.AppKey");
            }
        } catch (Exception e) {
            Logging.error(null, e);
        }

        // Only with a key found is the preferences file of that name cleared, using commit so it
        // is empty before the session is reopened below.
        final boolean alreadyInitialized = appKey != null;
        if (alreadyInitialized) {
            final SharedPreferences pref = activity.getSharedPreferences(appKey, Context.MODE_PRIVATE);
            final boolean commit = pref.edit().clear().commit();
            System.out.println(commit);
        }

        // The old session is closed before the callback is added and the new session opened, so
        // the open starts from a closed session.
        closeSessionQuietly();

        // 카카오톡 콜백 등록.
        Session.getCurrentSession().addCallback(sessionCallback);

        // The callback is registered before opening so it is in place for whatever the open
        // reports.
        Session.getCurrentSession().open(AuthType.KAKAO_TALK, activity);
    }

    /**
     * Only IllegalStateException is logged and ignored; any other exception from close reaches the
     * caller.
     */
    public static void closeSessionQuietly() {
        try {
            Session.getCurrentSession().close();
        } catch (IllegalStateException e) {
            Log.e("closeSession", "current session is null", e);
        }
    }

    /**
     * unlink load LoginAccount 데이터 초기화.
     *
     * @param manager
     *            manager
     */
    public static void handleUnlinkGlue(final LoginAccountManager manager) {
        try {
            final LoginAccount loginAccount = manager.getLastLoginAccount();
            if (loginAccount != null) {
                final int accountType = loginAccount.getAccountType();
                // isKakao is true only for account type 3.
                final boolean isKakao = (accountType == 3);
                String loginId = null;
                // For type 3 with an associated Daum id that id becomes the login id and the new
                // type is 1; otherwise the account's own login id and type are kept. Example: type
                // 3 with associated id "abc" gives login id "abc" and type 1.
                if (isKakao &&  !TextUtils.isEmpty(loginAccount.getAssociatedDaumId())) {
                    loginId = loginAccount.getAssociatedDaumId();
                } else {
                    loginId = loginAccount.getLoginId();
                }

                if (!TextUtils.isEmpty(loginId)) {
                    final LoginAccount newAccount = new LoginAccount();
                    newAccount.setLoginId(loginId);
                    newAccount.setAssociatedDaumId(loginAccount.getAssociatedDaumId());
                    newAccount.setKakaoEmailId(null);
                    newAccount.setAccountType(isKakao && !TextUtils.isEmpty(loginAccount.getAssociatedDaumId()) ? 1 : loginAccount.getAccountType());
                    newAccount.setKakaoAccountLinked(false);

                    // A failed token fetch yields "", and the account is still stored with that
                    // empty token.
                    final String token = fetchAccessToken(manager, newAccount);
                    manager.setLastLoginAccount(newAccount, token);
                }

                // Listeners are told of the unlink even when no login id was found, with an empty
                // string in place of a missing associated id.
                final String associatedDaumId = loginAccount.getAssociatedDaumId();
                final LoginKakaoAccountLinkStatus linkStatus = new LoginKakaoAccountLinkStatus("", TextUtils.isEmpty(associatedDaumId) ? "" : associatedDaumId);
                LoginListenerManager.getInstance().deliverLoginKakaoAccountUnLinkSuccess(linkStatus);
            }
        } catch (Exception e) {
            // no action.
        }
    }

    private static String fetchAccessToken(final LoginAccountManager manager, final LoginAccount account) {
        try {
            return manager.getTokenFromAccount(account);
        } catch (GetAuthTokenException e) {
            // no action.
        }

        return "";
    }

    /**
     * Session settings the SDK reads: KAKAO_TALK as the sole auth type, the webview timer on,
     * secure mode off, PROJECT approval and form data saved.
     */
    private static final class KakaoSDKAdapter extends KakaoAdapter {
        /**
         * @return Session 설정값.
         */
        @Override
        public ISessionConfig getSessionConfig() {
            return new ISessionConfig() {
                @Override
                public AuthType[] getAuthTypes() {
                    return new AuthType[] { AuthType.KAKAO_TALK };
                }

                @Override
                public boolean isUsingWebviewTimer() {
                    return true;
                }

                @Override
                public boolean isSecureMode() {
                    return false;
                }

                @Override
                public ApprovalType getApprovalType() {
                    return ApprovalType.PROJECT;
                }

                @Override
                public boolean isSaveFormData() {
                    return true;
                }
            };
        }

        @Override
        public IApplicationConfig getApplicationConfig() {
            return new IApplicationConfig() {
                @Override
                public Context getApplicationContext() {
                    return appContext;
                }
            };
        }
    }
}
