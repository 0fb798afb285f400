package accountsetting

import net.daum.android.mail.legacy.model.AccountSettings
import android.app.NotificationChannel
import android.app.NotificationManager
import android.media.AudioAttributes
import android.media.AudioManager
import android.util.Log
import app.ui.Logger2
import net.daum.android.mail.legacy.model.Account

/**
 * Sets up an account's new-mail channel when it is first created, from the account's older
 * notification settings (kind 4, the one kind created): lights on, high importance when heads-up
 * notifications were on, and the older push type (0 off, 1 vibrate, 2 sound, 3 sound and
 * vibrate).
 */
class AccountChannelConfigurator(private val account: Account, private val kind: Int) : (NotificationChannel) -> Unit {

    override fun invoke(channel: NotificationChannel) {
        val settings = account.settings
        channel.enableLights(true)
        val audioAttributes = AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
            .setLegacyStreamType(AudioManager.STREAM_NOTIFICATION)
            .build()
        Logger2.printLog(Log.INFO, "NotificationChannel", "[noti alarm] migrationMailNotiSetting " + settings.pushTypeForMigration)
        channel.importance = if (settings.isShowHeadsUpNotificationForMigration) NotificationManager.IMPORTANCE_HIGH else NotificationManager.IMPORTANCE_DEFAULT
        when (settings.pushTypeForMigration) {
            AccountSettings.TYPE_PUSH_TYPE_NONE -> {
                channel.importance = NotificationManager.IMPORTANCE_LOW
                channel.setSound(null, null)
                channel.enableVibration(false)
            }
            AccountSettings.TYPE_PUSH_TYPE_VIBRATE -> {
                channel.setSound(null, null)
                channel.enableVibration(true)
            }
            AccountSettings.TYPE_PUSH_TYPE_SOUND -> {
                channel.setSound(settings.pushSoundUriForMigration, audioAttributes)
                channel.enableVibration(false)
            }
            AccountSettings.TYPE_PUSH_TYPE_ALL -> {
                channel.setSound(settings.pushSoundUriForMigration, audioAttributes)
                channel.enableVibration(true)
            }
            else -> Unit
        }
    }
}
