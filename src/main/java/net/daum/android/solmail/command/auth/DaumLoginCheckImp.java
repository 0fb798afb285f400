/*
 * Turns the callback-based link-token login of MobileLoginLibrary into one blocking call that
 * returns an AuthResult. auth submits a new instance to the mail thread pool and waits for it.
 * call runs syncAuth, which starts startLinkLogin on the main thread and waits up to one minute on
 * a latch released by the first result or error. The listener updates the account's token and
 * failure count and maps the outcome to AUTH_SUCCESS, AUTH_FAIL or AUTH_UNKNOWN. Timeouts, lost
 * network and exceptions end as AUTH_UNKNOWN.
 */
package net.daum.android.solmail.command.auth;

import android.content.Context;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import net.daum.android.solmail.account.DaumLoginAccountLinkListener;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.util.MailThreadPool;
import net.daum.android.solmail.util.NetworkUtils;
import net.daum.mf.login.LoginAccountLinkStatus;
import net.daum.mf.login.MobileLoginLibrary;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class DaumLoginCheckImp implements Callable<DaumLoginCheckImp.AuthResult> {
    public enum AuthResultCode {
        AUTH_FAIL, AUTH_SUCCESS, AUTH_UNKNOWN
    }

    /**
     * Outcome of one login check. The success constructor sets only linkStatus. The failure
     * constructors set errorCode and failAccount and leave linkStatus null, so getLinkStatus is
     * read only for AUTH_SUCCESS and getFailAccount only for the other codes.
     */
    public static class AuthResult {
        AuthResultCode resultCode;
        LoginAccountLinkStatus linkStatus;
        int errorCode;
        String message;
        Account failAccount;

        public AuthResult(AuthResultCode resultCode_, LoginAccountLinkStatus linkStatus_) {
            resultCode = resultCode_;
            linkStatus = linkStatus_;
        }

        public AuthResult(AuthResultCode resultCode_, int errorCode_, Account failAccount_) {
            resultCode = resultCode_;
            errorCode = errorCode_;
            message = null;
            failAccount = failAccount_;
        }

        public AuthResult(AuthResultCode resultCode_, int errorCode_, String message_,
                          Account failAccount_) {
            resultCode = resultCode_;
            errorCode = errorCode_;
            message = message_;
            failAccount = failAccount_;
        }

        public AuthResultCode getResultCode() {
            return resultCode;
        }

        public LoginAccountLinkStatus getLinkStatus() {
            return linkStatus;
        }

        public int getErrorCode() {
            return errorCode;
        }

        public Account getFailAccount() {
            return failAccount;
        }

        public String getMessage() {
            return message;
        }
    }

    Context context;
    Account account;
    String callerTag;
    /**
     * Created with a count of one, so the first onNext or onError releases the waiting syncAuth.
     * Later countDown calls have no effect, and auth builds a new instance for every check.
     */
    CountDownLatch authLatch;
    /**
     * Written by the subscriber on the main thread and read by syncAuth after the latch, which
     * makes the write visible. A null value after the wait means no result arrived.
     */
    AuthResult authResult;

    public DaumLoginCheckImp(Context context_, Account account_, String callerTag_) {
        context = context_;
        account = account_;
        callerTag = callerTag_;
        authLatch = new CountDownLatch(1);
        authResult = null;
    }

    @Override
    public AuthResult call() throws Exception {
        return syncAuth();

    }

    public AuthResult syncAuth() {
        // The login start and the result delivery both run on the main thread while syncAuth waits
        // on the calling thread. It therefore has to be called off the main thread, as auth does
        // through the thread pool.
        Subscription subscription = Observable.create(new Observable.OnSubscribe<AuthResult>() {
            @Override
            public void call(Subscriber<? super AuthResult> subscriber) {
                startLinkLogin(subscriber);
            }

        }).subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<AuthResult>() {
                    @Override
                    public final void onNext(AuthResult t) {
                        authResult = t;
                        authLatch.countDown();
                    }

                    @Override
                    public final void onError(Throwable e) {
                        authLatch.countDown();
                    }

                    @Override
                    public final void onCompleted() {
                    }
                });

        try {
            // The wait ends after one minute even if the login never answers; an interrupt is
            // printed and handled the same way.
            authLatch.await(1, TimeUnit.MINUTES);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Unsubscribing stops a late listener callback from reaching this subscriber once the
        // result has been decided.
        if (!subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }

        // No result in time, or an onError, gives AUTH_UNKNOWN with error code -9999.
        if (authResult == null) {
            authResult = new AuthResult(AuthResultCode.AUTH_UNKNOWN, -9999, account);
        }
        return authResult;
    }

    private void startLinkLogin(final Subscriber<? super AuthResult> subscriber) {
        LogUtils.i("DaumLoginCheckSync", "[Mobile Login] syncAuth "
                + "id:" + LogUtils.getMaskedString(account.getIncomingUserid()));
        account.refresh(context);
        // Without an internet connection, the check answers AUTH_UNKNOWN with -9998 instead of
        // starting the library login.
        if (!NetworkUtils.checkInternetConnection(context)) {
            // 응답 전달
            if (!subscriber.isUnsubscribed()) {
                LogUtils.i("DaumLoginCheckSync", "[Mobile Login] network error");
                subscriber.onNext(new AuthResult(AuthResultCode.AUTH_UNKNOWN, -9998, account));
                subscriber.onCompleted();
                return;
            }
        }
        MobileLoginLibrary.getInstance().startLoginWithLinkToken(
                new DaumLoginAccountLinkListener(account, callerTag) {
                    @Override
                    public void onLinkSuccess(LoginAccountLinkStatus status) {
                        super.onLinkSuccess(status);
                        LogUtils.i("DaumLoginCheckSync", "[Mobile Login] onLinkSuccess "
                                + LogUtils.getMaskedEmail(account.getDisplayName())
                                + " name:" + callerTag);

                        // 실패 초기화
                        account.getSettings().setAuthFailCount(0);
                        // The token from the successful link replaces the stored one; the next
                        // check passes it to startLoginWithLinkToken.
                        account.setToken(status.getToken());
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onNext(new AuthResult(AuthResultCode.AUTH_SUCCESS, status));
                            subscriber.onCompleted();
                        }
                    }

                    @Override
                    public void onLinkFail(int errorCode, String msg, String stateString) {
                        super.onLinkFail(errorCode, msg, stateString);
                        // The listed error codes count as authentication failures and raise the
                        // stored failure count by one, which DaumLogin uses to stop further
                        // checks. Every other code becomes AUTH_UNKNOWN and leaves the count
                        // unchanged.
                        switch (errorCode) {
                        case 3:
                        case 7:
                        case 9:
                        case 4:
                        case 10:
                        case 14:
                        case 15:
                        case 17:
                        {
                            LogUtils.i("DaumLoginCheckSync", "[Mobile Login] onLinkFail authfail:"
                                    + LogUtils.getMaskedEmail(account.getDisplayName())
                                    + " name:" + callerTag
                                    + " errorCode:" + errorCode);

                            int authFailCount = account.getSettings().getAuthFailCount() + 1;
                            account.getSettings().setAuthFailCount(authFailCount);

                            // 응답 전달
                            if (!subscriber.isUnsubscribed()) {
                                // Only error code 7 carries the library's message into the result;
                                // the other failure codes are reported without a message.
                                if (errorCode == 7) {
                                    subscriber.onNext(new AuthResult(AuthResultCode.AUTH_FAIL, errorCode,
                                            msg, account));
                                } else {
                                    subscriber.onNext(new AuthResult(AuthResultCode.AUTH_FAIL, errorCode,
                                            account));
                                }
                            }
                            break;
                        }
                        default:
                            LogUtils.i("DaumLoginCheckSync", "[Mobile Login] onLinkFail "
                                    + "generalfail " + LogUtils.getMaskedEmail(account.getDisplayName())
                                    + " name:" + callerTag + " errorCode:" + errorCode);
                            // 응답 전달
                            if (!subscriber.isUnsubscribed()) {
                                subscriber.onNext(new AuthResult(AuthResultCode.AUTH_UNKNOWN,
                                        errorCode, account));
                            }
                            break;
                        }
                        // onCompleted follows both branches, after onNext has already released the
                        // latch.
                        subscriber.onCompleted();
                    }
                }, account.getIncomingUserid(), account.getToken());
    }

    /**
     * Synchronized, so checks from all callers run one at a time, and each caller blocks until its
     * pooled task returns. Interruptions, execution failures and any other Throwable are logged
     * and turned into AUTH_UNKNOWN with -9999. The response log line is written in every case.
     */
    public synchronized static AuthResult auth(Context context_, Account account_, String callerTag_) {
        try {
            LogUtils.i("DaumLoginCheckSync", "[Mobile Login] request auth "
                    + LogUtils.getMaskedEmail(account_.getDisplayName()));
            AuthResult result = null;
            try {
                result = MailThreadPool.getPool().submit(new DaumLoginCheckImp(context_, account_, callerTag_)).get();
                return result;
            } catch (InterruptedException e) {
                LogUtils.exception("DaumLoginCheckSync", "[Mobile Login] auth exception ", e);
            } catch (ExecutionException e) {
                LogUtils.exception("DaumLoginCheckSync", "[Mobile Login] auth ExecutionException ", e);
            } catch (Throwable e) {
                LogUtils.exception("DaumLoginCheckSync", "[Mobile Login] auth Throwable ", e);
            }
            return new AuthResult(AuthResultCode.AUTH_UNKNOWN, -9999, account_);
        } finally {
            LogUtils.i("DaumLoginCheckSync", "[Mobile Login] response auth "
                    + LogUtils.getMaskedEmail(account_.getDisplayName()));
        }

    }
}
