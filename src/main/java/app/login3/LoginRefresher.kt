/*
 * Serialises login refreshes so only one runs at a time. refreshIfNeeded fails fast when there is
 * no network (-10004) or too many auth failures (-11006). It answers from the stored account when
 * no token refresh is needed, and otherwise hands a refresh lambda to waitAndRun. waitAndRun polls
 * the refreshing flag every 10 ms while holding its monitor, then sets the flag and runs the
 * lambda on the calling thread. enqueueLogin is the only method shown that clears the flag, after
 * calling the subclass's completeRefresh.
 */
package app.login3

import account.login.isKakaoOAuthAccount
import account.login.isUpdateDesc
import account.login.shouldRefreshToken
import account.login.toJsonOrNull
import android.util.Log
import app.config.LoginConfig
import app.dispatch2.DispatchLambda
import app.folder.ToastNotifier
import app.login.ServerEnvironment
import app.partner.TokenCache
import app.ui.Logger2
import mail.sync4.MailHelper
import app.ui.maskEmail
import java.util.concurrent.TimeoutException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import net.daum.android.mail.MailApplication
import net.daum.android.mail.legacy.model.Account

/**
 * 로그인 리프레쉬가 끝나기 전에 다른 요청이 진행되지 않도록 동시 접근을 제어한다.
 */
abstract class LoginRefresher() {
    var active = false
    lateinit var phase: ServerEnvironment
    /**
     * Serves both as the monitor that waitAndRun synchronises on and as the flag meaning a refresh
     * has entered and not yet been completed.
     */
    val refreshing = AtomicBoolean(false)
    val enterCount = AtomicInteger(0)

    /**
     * 리프레쉬 완료 처리
     */
    abstract fun completeRefresh()

    /**
     * Account 의 최신 로그인 정보가 유효한 상황인지 체크하고
     * 리프레쉬 코드가 필요하다면 요청한다.
     *
     * @param desc 어디서 호출되었는지
     * @param callback Refresh 결과를 받을 콜백
     */
    fun refreshIfNeeded(account: Account, desc: String, callback: LoginCallback) {
        // If blockingCheck returns false, the caller gets -10004 at once and never touches the
        // refresh lock.
        if (!mail.util.MailUtils.blockingCheck(3L)) {
            val incomingUserid = account.getIncomingUserid()
            Logger2.printLog(
                Log.WARN,
                "LoginInterface",
                "[mobile Login] refreshIfNeed network unavailable " + maskEmail(account.getEmail()) + "_" + desc
            )
            callback.onFailure(
                -10004,
                "no_network",
                incomingUserid ?: ""
            )
            return
        }
        val refresh = isUpdateDesc(desc)
        // && binds tighter than ||, so an account over the hard limit always fails. The softer
        // isManyAuthenticationFailed limit applies only when isUpdateDesc(desc) is false.
        if (account.isTooManyAuthenticationFailed() || !refresh && account.isManyAuthenticationFailed()
        ) {
            val incomingUserid = account.getIncomingUserid()
            val msg: String = "already authentication-fail count over " + account.getSettings()
                .authFailCount + " desc:" + desc
            callback.onFailure(
                -11006, msg, incomingUserid ?: ""
            )
        } else {
            // For KAKAO OAuth accounts the token is the cached OAuth token serialised to JSON, or
            // an empty string if it is not cached or toJsonOrNull returns null.
            if (canSkipRefresh(account, desc)) {
                Logger2.printLog(
                    Log.VERBOSE,
                    "LoginInterface",
                    "[mobile Login] refreshIfNeed already updated " + maskEmail(account.getEmail()) + "_" + desc
                )
                val kakaoAccount = isKakaoOAuthAccount(account)
                val token: String
                if (kakaoAccount) {
                    val oAuthToken = TokenCache.getToken(account)
                    token = oAuthToken?.let { toJsonOrNull(it) } ?: ""
                } else {
                    token = account.getToken()
                }
                callback.onResult(LoginResultInfo(account, token))
                return
            }
            Logger2.printLog(
                Log.INFO,
                "LoginInterface",
                "[mobile Login] refreshIfNeed request " + maskEmail(account.getEmail()) + "_" + desc
            )
            waitAndRun(app.saver.DispatchLambda(2, desc, this, account, callback))
        }
    }

    /**
     * 진행 중인 리프레쉬가 남아 있으면 완료 처리한 후 전달받은 작업을 실행한다.
     */
    fun enqueueLogin(block: (Any?) -> Unit) {
        // completeRefresh runs before the flag is cleared. Clearing the flag outside the monitor
        // lets whichever waiter next holds the monitor proceed, which may be the waitAndRun call
        // below.
        if (refreshing.get()) {
            completeRefresh()
            refreshing.set(false)
        }
        waitAndRun(block)
    }

    fun waitAndRun(refreshLambda: (Any?) -> Unit) {
        var toast: ToastNotifier? = null
        var elapsed = 0
        synchronized(refreshing) {
            Logger2.printLog(
                Log.DEBUG,
                "LoginInterface",
                "[Mobile Login] blocked wait isRefreshing=" + refreshing.get() + " " + refreshLambda.hashCode()
            )
            // Other callers block on synchronized rather than in this loop. Example: if
            // REFRESH_WAIT_LIMIT were 3000, about 300 sleeps of 10 ms would pass before the
            // timeout branch.
            while (refreshing.get()) {
                elapsed += 10
                Thread.sleep(10L)
                // On timeout, completeRefresh is called, the flag is left unchanged, and
                // TimeoutException leaves the monitor with method names taken from the stack
                // starting at index 3.
                if (elapsed > LoginConfig.REFRESH_WAIT_LIMIT) {
                    completeRefresh()
                    if (MailApplication.debugForceLog) {
                        MailHelper.makeToast("[[ callback, complete notify 안와서 timeout throw crash ]]")
                            .showToast()
                    }
                    val stackTraceElements = Thread.currentThread().stackTrace
                    val stacks = StringBuilder()
                    for (i in 3 until Math.max(stackTraceElements.size, 10)) {
                        val element = stackTraceElements[i]
                        stacks.append(element.methodName).append("-")
                    }
                    val msg =
                        "timeout from " + stacks
                    throw TimeoutException(msg)
                } else {
                    if (MailApplication.debugForceLog) {
                        val waitToast = MailHelper.makeToast("[[ refresh 대기중...... ]]")
                        toast = waitToast
                        waitToast.showToast()
                    }
                }
            }
            if (MailApplication.debugForceLog) {
                val lastToast = toast
                if (lastToast != null) {
                    val t = lastToast.toast
                    t?.cancel()
                }
            }
            // Marks a refresh as running while the monitor is still held, so no other caller can see
            // the flag clear in between. In this class only enqueueLogin clears it, so later
            // waitAndRun callers wait until then or until the timeout.
            refreshing.set(true)
        }
        Logger2.printLog(
            Log.DEBUG,
            "LoginInterface",
            "[Mobile Login] blocked enter " + refreshLambda.hashCode()
        )
        // getAndIncrement returns the old count, so the first two entries pass. The third (old
        // value 2, message count 3) throws IllegalAccessError under debugForceLog, or is only
        // logged otherwise.
        if (enterCount.getAndIncrement() > 1) {
            val detailMessage = "can not enter here twice. " + enterCount.get()
            if (MailApplication.debugForceLog) {
                throw IllegalAccessError(detailMessage)
            } else {
                Logger2.error("LoginInterface", detailMessage)
            }
        }
        refreshLambda.invoke(DispatchLambda(24, refreshLambda, this))
    }

    companion object {
        @JvmStatic
        fun canSkipRefresh(account: Account, source: String): kotlin.Boolean {
            if (shouldRefreshToken(account, isUpdateDesc(source))) {
                Logger2.printLog(
                    Log.VERBOSE,
                    "LoginInterface",
                    "[mobile Login] need cookie/token refresh " + maskEmail(account.getEmail())
                )
                return false
            } else {
                return true
            }
        }
    }
}
