package dh

import android.util.Log
import app.folder.AppExecutor
import app.ui.Logger2
import net.daum.android.mail.legacy.setting.activity.RingtonePickerActivity
import qh.NotificationSoundPlayer

/**
 * Background work of the ringtone picker. Kind 0: reads the notification sounds into the picker's
 * players, then refreshes its list on the main thread.
 */
class RingtonePickerCallback(private val activity: RingtonePickerActivity, private val kind: Int) : Runnable {

    override fun run() {
        when (kind) {
            0 -> {
                try {
                    activity.players.addAll(NotificationSoundPlayer.loadNotificationSounds(activity.applicationContext))
                } catch (e: Exception) {
                    Logger2.printLog(Log.WARN, "RingtonePickerActivity", "ringtone load failed $e")
                    return
                }
                AppExecutor.runOnMain {
                    if (!activity.isFinishing) {
                        activity.settingAdapter.refresh()
                    }
                }
            }
        }
    }
}
