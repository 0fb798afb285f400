package splash

import android.app.Activity
import android.view.View
import android.view.ViewTreeObserver
import gate.Gate

/**
 * Splash screen of Android 12 and up for one activity. The system draws the splash from the
 * launch theme; setKeepOnScreenCondition holds it until the condition turns false, by holding
 * back the first draw of the activity's content.
 */
class SplashScreenCompat(activity: Activity) {
    val splashScreen = Impl(activity)

    class Impl(private val activity: Activity) {
        var installed = false
            private set

        fun install() {
            installed = true
        }

        fun setKeepOnScreenCondition(condition: Gate) {
            val contentView = activity.findViewById<View>(android.R.id.content)!!
            val observer = contentView.viewTreeObserver
            observer.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                override fun onPreDraw(): Boolean {
                    if (condition.isEnabled()) {
                        return false
                    }
                    contentView.viewTreeObserver.removeOnPreDrawListener(this)
                    return true
                }
            })
        }
    }
}
