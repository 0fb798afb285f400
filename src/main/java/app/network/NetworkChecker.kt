package app.network

import mail.util.MailUtils
import net.daum.android.mail.MailApplication

/**
 * Waits for a connected network before a call that needs one (the push token registration).
 */
object NetworkChecker {
    /**
     * Checks about once a second for up to [seconds] seconds whether a network is connected: true
     * as soon as one is, false when the time is up. Blocks the calling thread.
     */
    @JvmStatic
    fun waitForNetwork(seconds: Long): Boolean {
        val context = MailApplication.getInstance().applicationContext
        val deadline = System.currentTimeMillis() + seconds * 1000L
        while (true) {
            if (MailUtils.isNetworkAvailable(context)) {
                return true
            }
            if (System.currentTimeMillis() >= deadline) {
                return false
            }
            try {
                Thread.sleep(1000L)
            } catch (e: InterruptedException) {
                Thread.currentThread().interrupt()
                return false
            }
        }
    }
}
