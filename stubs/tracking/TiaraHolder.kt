// Stand-in for the Tiara analytics SDK (its client state); the SDK is not served, nothing is sent.
package tracking

import android.content.Context
import com.kakao.tiara.data.Install
import java.util.concurrent.ThreadPoolExecutor

/** The one analytics client of the process, set up once by MailApplication. */
class TiaraHolder {
    var initialized = false
    var context: Context? = null
    val info = Info()
    var executor: ThreadPoolExecutor? = null
    lateinit var session: TiaraSessionTracker

    class Info {
        var tuid: String? = null
        var uuid: String? = null
        var installDate: String? = null
        var install: Install? = null
        var testMode = false
        var sessionTimeout = 0
        var cookieEnabled = false
        var enabled = false
        var name: String? = null
        var appVersion: String? = null
        var deployment: String? = null
    }

    companion object {
        @JvmField
        val instance = TiaraHolder()
    }
}
