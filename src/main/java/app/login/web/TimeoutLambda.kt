/*
 * Waits out whatever is left of a ten-second window measured from startTime for TokenRefresher's
 * result. It then resumes the login continuation with that result, unless something else resumed
 * it first.
 */
package app.login.web

import android.os.SystemClock
import app.login.LoginResult
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

/**
 * sso 로그인 시작 후 10 초 중 남은 시간 동안 결과를 기다려 처리한다.
 */
internal class TimeoutLambda(
    private val continuation: CancellableContinuation<Result<LoginResult>>,
    private val tokenRefresher: TokenRefresher,
    private val token: String,
    private val startTime: Long
) {
    suspend operator fun invoke(

    ) {
        if (continuation.isActive) {
            val timeDiff = SystemClock.elapsedRealtime().minus(startTime)
            // For example, a start 3,000 ms ago leaves 7,000 ms to wait.
            val remained = 10 * 1000 - timeDiff
            val loginResult = tokenRefresher.waitForResult(token, remained)
            // This is checked again because the continuation may have been resumed or cancelled
            // during the wait.
            if (continuation.isActive) {
                continuation.resume(loginResult)
            }
        }
    }

}
