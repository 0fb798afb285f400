/*
 * Provides function objects that configure notification channels or read values from them, with
 * behaviour picked by a number fixed at construction. invoke dispatches on that number: 0 tests
 * whether a number is positive, 1 to 4 set up sound and vibration on a NotificationChannel through
 * configure, and any other value returns a NotificationChannelGroup's id. The companion holds one
 * ready instance for each case. The caller must pass the argument type that matches the instance,
 * since each branch casts it directly.
 */
package notification

import android.app.NotificationChannel
import android.app.NotificationChannelGroup
import android.app.NotificationManager
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.RingtoneManager
import android.util.Log
import app.update.EnvManager
import net.daum.android.mail.MailApplication
import app.ui.Logger2

class ChannelConfigurator(num:Int): (Any?) -> Any? {
    companion object {
        @JvmField
        val positiveCheck = ChannelConfigurator(0)
        @JvmField
        val soundChannelConfig = ChannelConfigurator(1)
        @JvmField
        val vibrateChannelConfig = ChannelConfigurator(2)
        @JvmField
        val silentChannelConfig = ChannelConfigurator(3)
        @JvmField
        val quietChannelConfig = ChannelConfigurator(4)
        @JvmField
        val groupIdGetter = ChannelConfigurator(5)
    }

    val num = num

    /**
     * Case 0 returns a Boolean, so 3 gives true and 0 or -1 give false. Cases 1 to 4 return Unit.
     * Case 5, or any number not listed, returns the group id. A wrong argument type fails the
     * cast.
     */
    override fun invoke(channel:Any?): Any? = when (num){
        0 -> {
            (channel as Number).toInt() > 0
        }
        1,2,3,4 -> {
            configure(channel as NotificationChannel)
        }
        else -> // groupId getter
            (channel as NotificationChannelGroup).id
    }

    /**
     * This changes the channel object only. The caller must run it before
     * createNotificationChannel, because Android keeps a channel's sound and vibration fixed once
     * it is created.
     */
    fun configure(channel: NotificationChannel) {
        when(num) {
            1 -> {
                val audioAttributes = AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .setLegacyStreamType(AudioManager.STREAM_NOTIFICATION)
                    .build()
                // The reminder importance setting picks the mode: 0 vibrates only, 1 plays sound
                // and vibrates, and any other value is silent.
                val notiChannelImportance = EnvManager.getReminderChannelImportance()
                when(notiChannelImportance) {
                    0 -> {
                        Logger2.printLog(Log.INFO, "NotificationChannel", "[noti][channel] " + channel.name + " is VIB")
                        channel.setSound(null, null)
                        channel.enableVibration(true)
                    }
                    1 -> {
                        Logger2.printLog(Log.INFO, "NotificationChannel", "[noti][channel] " + channel.name + " is SOUND")
                        // The URI is the device's default notification sound at the moment this
                        // runs, paired with notification-usage audio attributes.
                        channel.setSound(RingtoneManager.getActualDefaultRingtoneUri(MailApplication.getInstance(), RingtoneManager.TYPE_NOTIFICATION), audioAttributes)
                        channel.enableVibration(true)
                    }
                    else -> {
                        Logger2.printLog(Log.INFO, "NotificationChannel", "[noti][channel] " + channel.name + " is NON")
                        channel.setSound(null, null)
                        channel.enableVibration(false)
                        // This lowers the importance the channel was built with. For the reminder
                        // channel, HIGH becomes LOW.
                        channel.importance = NotificationManager.IMPORTANCE_LOW
                    }
                }
            }
            // Vibration only, with no sound.
            2 -> {
                channel.setSound(null, null)
                channel.enableVibration(true)
            }
            // Fully silent. A single zero-length pattern entry goes with vibration turned off.
            3 -> {
                channel.setSound(null, null)
                channel.enableVibration(false)
                channel.vibrationPattern = longArrayOf(0)
            }
            else -> {
                channel.setSound(null, null)
                channel.enableVibration(false)
                channel.vibrationPattern = longArrayOf(0)
            }
        }
    }
}
