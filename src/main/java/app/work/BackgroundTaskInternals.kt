package app.work

import a6.j_2

/**
 * Types 0 and 2 of [BackgroundTask], moved unchanged: a minified library task (p_2.e) and the ad
 * SDK's h_2.b. Nothing in the program creates either.
 */
class BackgroundTaskInternals(val type: Int, val first: Any?, val second: Any?, val flag: Boolean) : Runnable {
    override fun run() {
        val isUser = flag
        val value = second
        val i2 = first
        when (type) {
            0 -> (i2 as p_2).e(value as j_2, isUser)
            else -> com.kakao.adfit.d.h_2.b(i2 as com.kakao.adfit.d.h_2, value as com.kakao.adfit.d.g_2.a_2, isUser)
        }
    }
}
