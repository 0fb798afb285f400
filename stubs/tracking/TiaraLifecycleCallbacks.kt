// Stand-in for the Tiara analytics SDK (its activity watcher); the SDK is not served, nothing is sent.
package tracking

import android.app.Activity
import android.app.Application
import android.os.Bundle

class TiaraLifecycleCallbacks(val client: TiaraHolder) : Application.ActivityLifecycleCallbacks {
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
