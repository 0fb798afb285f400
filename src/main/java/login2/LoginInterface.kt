package login2

import android.util.Log
import app.error.GroupException
import app.login3.LoginRefresher
import kotlinx.coroutines.Job
import app.ui.Logger2
import com.kakao.sdk.partner.model.KakaoPhase
import mail.login.MailLoginSdk
import net.daum.mf.login.model.MailLoginAccount

open class LoginInterface : LoginRefresher() {
    var job: Job? = null

    /**
     * Only an active job is cancelled; a null, finished or cancelled job is left alone.
     */
    override fun completeRefresh() {
        Logger2.printLog(
            Log.INFO,
            "LoginInterface",
            "[mobile Login] innerCancelRefresh isActive:" + job?.isActive +
                " isCancelled:" + job?.isCancelled +
                " isCompleted:" + job?.isCompleted
        )
        val job = this.job
        if (job != null && job.isActive) {
            val job = this.job
            job?.cancel(null)
        }
    }

    /**
     * Only CBT and PRODUCTION pass; any other phase throws GroupException.
     */
    fun checkPhase(phase: KakaoPhase) {
        when (phase) {
            KakaoPhase.CBT, KakaoPhase.PRODUCTION -> {
            }
            else -> throw GroupException("예시메일 서비스는 샌드박스 환경이 없습니다.")
        }
    }

    companion object {
        /** The login cookies the SDK keeps for [account], as the Cookie header value ("a=1;b=2"). */
        @JvmStatic
        fun buildCookieHeader(account: MailLoginAccount): String =
            DaumLoginHelper.cookieSerializer.toJson(MailLoginSdk.getCookies(account))
    }
}
