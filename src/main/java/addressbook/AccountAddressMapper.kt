/*
 * Converts or configures a value according to the kind fixed at construction. Kind 0 maps a
 * CinnamonAddress to a DaumAddressItem, kinds 1 and 2 wrap an SFolder in a deferred
 * FolderSeenCommand, and kind 3 tests whether a PooledConnection belongs to this account. Any
 * other kind sets up a NotificationChannel from the account's migration settings, changing the
 * channel in place and returning Unit. The input is cast without a check to the type its kind
 * expects, so a value of the wrong type throws ClassCastException.
 */
package addressbook

import android.media.AudioManager
import android.app.NotificationManager
import net.daum.android.mail.legacy.model.AccountSettings
import android.util.Log
import android.app.NotificationChannel
import android.media.AudioAttributes
import android.os.Build
import app.command.FolderSeenCommand
import app.folder.RxHelper
import app.mail.util.MailUtils
import app.ui.Logger2
import connection.PooledConnection
import mail.address.AddressSource
import net.daum.android.mail.addressbook.model.DaumAddressItem
import net.daum.android.mail.command.cinnamon.model.address.CinnamonAddress
import net.daum.android.mail.legacy.model.Account
import net.daum.android.mail.legacy.model.folder.base.SFolder
import io.reactivex.Single

class AccountAddressMapper(
    val account: Account,
    val kind: Int,
) : (Any?) -> Any? {

    // Kind 1 builds the folder command with type 0, the other kinds with type 1.
    fun toFolderAddresses(folder: SFolder): Single<Any?> {
        val type = if (kind != 1) 1 else 0
        val command = FolderSeenCommand(account, folder, type)
        // Single.create uses the command as its subscribe body, so the command runs only when the
        // Single is subscribed. compose then applies the transformer returned by
        // RxHelper.fromMailPoolScheduler.
        return Single.create(command).compose(RxHelper.fromMailPoolScheduler())
    }

    override fun invoke(value: Any?): Any? {
        return when (kind) {
            0 -> {
                val item = value as CinnamonAddress
                // The new item takes the account id and the cinnamon id, name, email and jaso as
                // they are, and is stamped with the mapping time and source DAUM_ADDRESS.
                DaumAddressItem(
                    account.getId(),
                    item.id,
                    item.name,
                    item.email,
                    item.jaso,
                    System.currentTimeMillis(),
                    AddressSource.DAUM_ADDRESS
                )
            }
            1, 2 -> this.toFolderAddresses(value as SFolder)
            // The comparison goes through Account.equals, so the result depends on how Account
            // defines equality.
            3 -> (value as PooledConnection).account == account
            else -> {
                val channel = value as NotificationChannel
                channel.enableLights(true)
                // The light color is resolved from the application context's resources each time a
                // channel is configured.
                channel.setLightColor(
                    MailUtils.getApplicationInstance().applicationContext
                        .getColor(net.daum.android.mail.R.color.mail_blue_point_color)
                )

                // The attributes mark the sound as a notification on the notification stream, and
                // this one object is passed to every setSound call below.
                val usageBuilder = AudioAttributes.Builder()
                usageBuilder.setUsage(AudioAttributes.USAGE_NOTIFICATION)
                usageBuilder.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                usageBuilder.setLegacyStreamType(AudioManager.STREAM_NOTIFICATION)
                val tag = usageBuilder.build()

                // The push type 0 branches overwrite this
                // value.
                if (account.getSettings().isShowHeadsUpNotificationForMigration) {
                    channel.importance = NotificationManager.IMPORTANCE_HIGH
                } else {
                    channel.importance = NotificationManager.IMPORTANCE_DEFAULT
                }

                // Each recognised push type sets the sound from pushSoundUriForMigration, and only
                // SOUND turns vibration off. For example, with VIBRATE and heads-up off, the
                // channel keeps IMPORTANCE_DEFAULT, gets the sound and has vibration on.
                val pushType = account.getSettings().pushTypeForMigration
                if (pushType == AccountSettings.TYPE_PUSH_TYPE_VIBRATE) {
                    Logger2.printLog(Log.INFO, "NotificationChannel", "[noti][channel] ${channel.name} is VIB")
                    channel.setSound(account.getSettings().pushSoundUriForMigration, tag)
                    channel.enableVibration(true)
                    // Every branch yields Unit, so the whole when expression returns Unit whatever
                    // the push type.
                    Unit
                } else if (pushType == AccountSettings.TYPE_PUSH_TYPE_SOUND) {
                    Logger2.printLog(Log.INFO, "NotificationChannel", "[noti][channel] ${channel.name} is SOUND")
                    channel.setSound(account.getSettings().pushSoundUriForMigration, tag)
                    channel.enableVibration(false)
                    Unit
                } else if (pushType == AccountSettings.TYPE_PUSH_TYPE_ALL) {
                    Logger2.printLog(Log.INFO, "NotificationChannel", "[noti][channel] ${channel.name} is ALL")
                    channel.setSound(account.getSettings().pushSoundUriForMigration, tag)
                    channel.enableVibration(true)
                    Unit
                } else if (pushType == AccountSettings.TYPE_PUSH_TYPE_NONE) {
                    // Only this NONE branch replaces the importance set by the heads-up check
                    // above.
                    val brand = Build.BRAND
                    // Brand match ignores case; Xiaomi devices get high importance regardless of the
                    // heads-up setting, others low.
                    val isXiaomi = brand.equals("Xiaomi", ignoreCase = true)
                    if (isXiaomi) {
                        Logger2.printLog(Log.INFO, "NotificationChannel", "[noti][channel] ${channel.name} is XIA-NON")
                        channel.importance = NotificationManager.IMPORTANCE_HIGH
                        channel.setSound(account.getSettings().pushSoundUriForMigration, tag)
                        channel.enableVibration(true)
                        Unit
                    } else {
                        Logger2.printLog(Log.INFO, "NotificationChannel", "[noti][channel] ${channel.name} is NON")
                        channel.importance = NotificationManager.IMPORTANCE_LOW
                        channel.setSound(account.getSettings().pushSoundUriForMigration, tag)
                        channel.enableVibration(true)
                        Unit
                    }
                } else {
                    // An unrecognised push type leaves sound and vibration as they were and keeps
                    // only the heads-up importance.
                    Unit
                }
            }
        }
    }
}
