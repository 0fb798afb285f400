/*
 * Keeps the login state of accounts whose isDaum() is true up to date. It decides when an
 * auto-login check or a cookie refresh is due, returns the stored login cookies as one string, and
 * runs background login checks that report failures to the app. The static helpers compare
 * timestamps in the account settings with the current time. getCookie and the checks both go
 * through DaumLoginCheckImp.auth, which blocks until a result arrives. checkAccountsAndNotify
 * chains one observable per account, runs each check on the mail thread pool, delivers results on
 * the main thread and completes the callback once.
 */
package net.daum.android.solmail.command.auth;

import android.content.Context;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.widget.Toast;

import java.util.List;

import javax.mail.AuthenticationFailedException;
import javax.mail.MessagingException;

import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.R;
import net.daum.android.solmail.account.AccountManager;
import net.daum.android.solmail.command.auth.DaumLoginCheckImp.AuthResult;
import net.daum.android.solmail.command.auth.DaumLoginCheckImp.AuthResultCode;
import net.daum.android.solmail.exception.CinnamonException;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.service.module.ICompleteCallback;
import net.daum.android.solmail.sync.imap.SyncModel;
import net.daum.android.solmail.uiSync.SyncError;
import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.util.MailThreadPool;
import net.daum.android.solmail.widget.MailToast;
import net.daum.mf.common.BuildSettings;
import net.daum.mf.login.MobileLoginLibrary;

import org.apache.commons.lang.StringUtils;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class DaumLogin {

    /**
     * Account handed to autoLogin; a combined account makes checkAccountsAndNotify check every
     * isDaum account instead of this one.
     */
    Account account;
    Context context;

    public DaumLogin(Context context, Account account_) {
        this.account = account_;
        this.context = context;
    }

    /**
     * Interval between auto-login checks in milliseconds: 4 hours in debug builds and 12 hours
     * otherwise, that is 12 × 3,600,000 = 43,200,000.
     */
    public static long getAutoLoginCheckInterval() {
        if (BuildSettings.getInstance().isDebug()) {
            return DateUtils.HOUR_IN_MILLIS * 4;
        } else {
            return DateUtils.HOUR_IN_MILLIS * 12;
        }
    }
    
    /**
     * True only for an isDaum account whose last auto-login alarm is older than 12 hours in debug
     * builds or 3 days otherwise. In a release build, an alarm 4 days ago gives 345,600,000 ms,
     * which is above 259,200,000, so the result is true. A null account or any other account type
     * gives false.
     */
    public static boolean wasExpiredAutoLoginTime(Account account_) {
        if (account_ != null && account_.isDaum()) {
            long lastTime = account_.getSettings().getLastAutoLoginAlarmTime();
            long elapsed = System.currentTimeMillis() - lastTime;
            if (BuildSettings.getInstance().isDebug()) {
                if (elapsed > DateUtils.HOUR_IN_MILLIS * 12) { // 12 hour
                    return true;
                }
            } else {
                if (elapsed > DateUtils.DAY_IN_MILLIS * 3) { // 3day
                    return true;
                }
            }
        }

        return false;
    }

    public static void autoLogin(Context context, Account account_, ICompleteCallback callback) {
        // The alarm time is recorded before the account type is checked, so every call restarts
        // the period measured by wasExpiredAutoLoginTime, even when no check runs.
        account_.getSettings().setLastAutoLoginAlarmTime(System.currentTimeMillis());
        if (account_.isCombined() || account_.isDaum()) {
            if (BuildSettings.getInstance().isDebug()) { 
                LogUtils.v("DaumAccountAuthObservable", "call auth " + Log.getStackTraceString(new Exception()));
            }
            DaumLogin daumLogin = new DaumLogin(context, account_);
            daumLogin.checkAccountsAndNotify(callback);
        } else {
            // Accounts that are neither combined nor isDaum need no check, so the callback
            // completes at once.
            if (callback != null) {
                callback.onComplete();
            }
        }
    }

    public static void checkLogOut(final Context context, Account account_) {
    }

    public static String getCookie(Account account) throws MessagingException {
        return getCookie(account, false);
    }

    /**
     * Synchronized, so only one thread at a time inspects and refreshes cookies. Null accounts and
     * non-isDaum accounts get an empty string. A refresh runs when no cookies are stored, when
     * isForce is set, or when the cookie age has expired, and it blocks inside
     * DaumLoginCheckImp.auth. AUTH_FAIL throws AuthenticationFailedException, and AUTH_UNKNOWN
     * throws CinnamonException with code 501.
     */
    public static synchronized String getCookie(Account account,
            boolean isForce) throws MessagingException {
        String result = "";
        if (account != null && account.isDaum()) {

            final String daumEmail = account.getIncomingUserid();
            List<String> localCookiesList = MobileLoginLibrary.getInstance().getLocalCookieList(daumEmail);
            
            // Two or more recorded login failures stop the call before any refresh. The count
            // returns to 0 only after a successful link login.
            if (account.getSettings().getAuthFailCount() >= 2) {
                throw new AuthenticationFailedException("refresh cookie fail auth fail count over 2");
            }

            // An expired cookie age turns the call into a forced refresh. The debug toast is
            // posted to the application handler so it is shown on that handler's thread rather
            // than the calling one.
            if (wasExpiredCookieLiveTime(account)) {
                LogUtils.i("DaumAccountAuthObservable", "[Mobile Login] need cookie force update");
                isForce = true;
                if (BuildSettings.getInstance().isDebug()) {
                    MailApplication.getInstance().getApplicationHandler().post(new Runnable() {
                        @Override
                        public void run() {
                           showCookieUpdateToast();
                        }
                    });
                }
            }
            
            if ((localCookiesList == null || localCookiesList.size() == 0) || isForce) {
                LogUtils.i("DaumAccountAuthObservable", "no cookie, refresh name:" +
                        LogUtils.getMaskedEmail(account.getDisplayName()) + " force:" + isForce);
                AuthResult authResult = DaumLoginCheckImp.auth(MailApplication.getInstance().getApplicationContext(), account, "retrofit refresh cookie");

                if (authResult != null && authResult.getResultCode() == AuthResultCode.AUTH_FAIL) {
                    throw new AuthenticationFailedException("refresh cookie fail " + authResult.getErrorCode());
                } else if (authResult != null && authResult.getResultCode() == AuthResultCode.AUTH_UNKNOWN) {
                    throw new CinnamonException(501,
                            "auth fail unknow errorcode:" + authResult.getErrorCode() );
                } else {
                    // Any result other than AUTH_FAIL or AUTH_UNKNOWN counts as an update: the
                    // cookie time is reset and the cookie list is read again from the library.
                    LogUtils.i("DaumAccountAuthObservable", "cookies updated");
                    account.getSettings().setLastCookieUpdateTime(System.currentTimeMillis());
                    localCookiesList = MobileLoginLibrary.getInstance().getLocalCookieList(daumEmail);
                }
                
                // If the library still has no cookies after the refresh, the empty string is
                // returned instead of throwing.
                if (localCookiesList == null || localCookiesList.size() == 0) {
                    LogUtils.e("DaumAccountAuthObservable", "no cookies updated");
                    return result;
                }
            }
            // Stored cookies are joined with ';', so two entries a and b become "a;b".
            return StringUtils.join(localCookiesList, ";");
        }
        return result;
    }
    
    private static void showCookieUpdateToast() {
        MailToast.makeText("need cookie force update", Toast.LENGTH_LONG).show();
    }
    
    /**
     * True when an isDaum account's cookies were last updated more than 5 hours 50 minutes ago,
     * that is 21,000,000 ms. An update 6 hours ago (21,600,000 ms) counts as expired.
     */
    public static boolean wasExpiredCookieLiveTime(Account account_) {
        if (account_ != null && account_.isDaum()) {
            long lastTime = account_.getSettings().getLastCookieUpdateTime();
            long elapsed = System.currentTimeMillis() - lastTime;

            if (elapsed > DateUtils.HOUR_IN_MILLIS * 5 + DateUtils.MINUTE_IN_MILLIS * 50) { // 5 hour 50min
                return true;
            }
        }
        return false;
    }

    /**
     * A non-combined account is checked alone. Otherwise one observable per isDaum account is
     * concatenated, so the checks run one after another in AccountManager order. With nothing to
     * check, the callback completes immediately.
     */
    private void checkAccountsAndNotify(final ICompleteCallback callback) {
        Observable<AuthResult> authObservable = null;
        if (account != null
                && !account.isCombined()) {
            authObservable = createAuthObservable(account);
        } else {
            for (Account tmpAccount : AccountManager.getInstance().getAccounts()) {
                if (tmpAccount.isDaum()) {
                    if (authObservable == null) {
                        authObservable = createAuthObservable(tmpAccount);
                    } else {
                        authObservable = authObservable.concatWith(createAuthObservable(tmpAccount));
                    }
                }
            }
        }
        if (authObservable != null) {
            authObservable
                    .subscribe(new Subscriber<AuthResult>() {
                        // Makes the callback fire once, since runAuthCheck can signal both onError
                        // and onCompleted. An error also ends the concatenated stream, so accounts
                        // after it are not checked in that run.
                        boolean completed = false;

                        @Override
                        public final void onCompleted() {
                            if (callback != null && !completed) {
                                callback.onComplete();
                                completed = true;
                            }
                        }

                        @Override
                        public final void onError(Throwable e) {
                            LogUtils.exception(e);
                            if (callback != null && !completed) {
                                callback.onComplete();
                                completed = true;
                            }
                        }

                        @Override
                        public final void onNext(AuthResult authResult) {
                            // Only AUTH_FAIL is reported. It builds a SyncError with the localized
                            // message and error code, then propagates it as a global event with
                            // what 515 and the failure model in the data bundle. AUTH_SUCCESS is
                            // only logged, and AUTH_UNKNOWN is ignored.
                            if (authResult != null 
                                    && authResult.getResultCode() == AuthResultCode.AUTH_FAIL ) {
                                int authFailCount = authResult.getFailAccount().getSettings().getAuthFailCount(); 
                                LogUtils.i("DaumAccountAuthObservable", "init login check fail " +
                                        "(" + authResult.getErrorCode() + ") " +
                                        LogUtils.getMaskedEmail(authResult.getFailAccount().getDisplayName())
                                        + " fails:" + authFailCount
                                        );

                                SyncError syncError = new SyncError(SyncError.Code.SYNC_AUTH_ERROR,
                                        new AuthenticationFailedException(
                                                context.getString(R.string.error_auth_account_noti_message)
                                                + " (" + authResult.getErrorCode() + ")") );

                                Message msg = Message.obtain();
                                msg.what = 515;
                                msg.obj = syncError;

                                msg.setData(SyncModel.setSyncFailModel(
                                        authResult.getFailAccount().getId(), 
                                        authResult.getErrorCode(), 
                                        authResult.getMessage()
                                        ));
                                MailApplication.getInstance().getMailServiceConnector().propagateGlobalEvent(msg);
                            } else if (authResult != null 
                                    && authResult.getResultCode() == AuthResultCode.AUTH_SUCCESS) {
                                LogUtils.i("DaumAccountAuthObservable", "init login check pass "
                                        + LogUtils.getMaskedString(authResult.getLinkStatus().getLoginId()));
                            }
                        }

                    });
        } else {
            if (callback != null) {
                callback.onComplete();
            }
        }
    }
    
    /**
     * Subscribing on the mail thread pool keeps the blocking DaumLoginCheckImp.auth call off the
     * main thread. Results are observed on the main thread, where onNext builds and sends the
     * event.
     */
    private Observable<AuthResult> createAuthObservable(Account account_) {
        return Observable.create(new Observable.OnSubscribe<AuthResult>() {
            @Override
            public void call(Subscriber<? super AuthResult> subscriber) {
                runAuthCheck(account_, subscriber);
            }

        }).subscribeOn(Schedulers.from(MailThreadPool.getPool()))
        .observeOn(AndroidSchedulers.mainThread());
    }
    
    private void runAuthCheck(Account account_, Subscriber<? super AuthResult> subscriber) {
        try {
            if (!subscriber.isUnsubscribed()) {
                // Accounts with more than two recorded failures are not sent to the login library;
                // they get a synthetic AUTH_FAIL with error code -100. A count of exactly 2 is
                // still checked here, while getCookie already refuses it.
                if (account_.getSettings().getAuthFailCount() <= 2) {
                    subscriber.onNext(DaumLoginCheckImp.auth(context, account_, "init login check"));
                } else {
                    subscriber.onNext(new AuthResult(AuthResultCode.AUTH_FAIL, -100, account_));
                }
            }
        } catch (Exception e) {
            subscriber.onError(e);
        } finally {
            // onCompleted is sent in every case, including after onError.
            subscriber.onCompleted();
        }
    }

}
