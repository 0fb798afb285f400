package app.update

import app.base.BaseActivity
import app.base.LifecycleListener
import com.google.android.play.core.appupdate.AppUpdateOptions
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability

/**
 * Kept on the activity that started an in-app update. When the activity comes back, a forced
 * (immediate) update that is still in progress is shown again, and a downloaded flexible update is
 * installed. A data class, so one activity holds at most one per mode.
 */
data class UpdateLifecycleCallback(val activity: BaseActivity, val forced: Boolean) : LifecycleListener {

    override fun onStart() {
        val appUpdateManager = UpdateManager.getAppUpdateManager()
        appUpdateManager.appUpdateInfo.addOnSuccessListener { info ->
            if (forced && info.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                val options = AppUpdateOptions.newBuilder(UpdateManager.installRequests).setAllowAssetPackDeletion(false).build()
                appUpdateManager.startUpdateFlow(info, activity, options)
            } else if (!forced && info.installStatus() == InstallStatus.DOWNLOADED) {
                appUpdateManager.completeUpdate()
            }
        }
    }

    override fun onStop() {}
}
