/*
 * Keeps the app's notification channels in step with its accounts, and is used once the object is
 * first accessed. initialize reads the existing channel groups into a map keyed by group id. It
 * takes out each group that still belongs to an account and creates a group and a new-mail channel
 * for accounts that have none. Groups left in the map are deleted with their channels. It then
 * deletes a deprecated channel and creates the fixed reminder, warning, alive and default channels
 * when they are absent.
 */
package notification

import account.AccountManager2
import accountsetting.AccountChannelConfigurator
import android.app.NotificationChannel
import android.app.NotificationChannelGroup
import android.app.NotificationManager
import android.util.Log
import net.daum.android.mail.MailApplication
import net.daum.android.mail.R
import app.view.animation.associateByKey
import app.view.animation.maskEmail
import app.view.animation.maskEmailOrEmpty
import util.MailUtils
import app.ui.Logger2

object NotificationChannelSetup {
    /**
     * Its only entry is a channel id that initialize deletes whenever it is found.
     */
    @JvmField
    val channelIds = arrayOf(
        "default_mail_channel_id"
    )

    /**
     * Runs once, on the first access to this object, so that access already calls the notification
     * manager.
     */
    init {
        initialize()
    }

    /**
     * Does nothing when the id already exists. The configurator shapes the channel before
     * registration, while its settings can still change.
     */
    fun createChannel(id:String, name:String, importance:Int, configurator:ChannelConfigurator) {
        if (MailUtils.getNotificationManager().getNotificationChannel(id) == null) {
            Logger2.printLog(Log.INFO, "NotificationChannel", "[noti][channel] createChannel $id/${name.maskEmail()}")
            val channel = NotificationChannel(id, name, importance)
            configurator(channel)
            MailUtils.getNotificationManager().createNotificationChannel(channel)
        }
    }

    fun getResourceString(resId:Int): String = MailApplication.getInstance().getString(resId)

    fun initialize(){
        Logger2.printLog(Log.INFO, "NotificationChannel", "[noti] initialize")

        val notificationManager = MailUtils.getNotificationManager()
        // The map is keyed by the value groupIdGetter returns, which is each group's id, so
        // account groups can be looked up and taken out by id.
        val channelGroups = notificationManager.notificationChannelGroups
            .associateByKey(ChannelConfigurator.groupIdGetter)

        for(account in AccountManager2.instance.accounts){
            val accountChannelGroup = account.channelGroupId
            // groups that still belong to an account are taken out of the map, the rest is deleted below
            if (channelGroups.remove(accountChannelGroup) == null) {
                val channelGroup = NotificationChannelGroup(accountChannelGroup, account.email)
                Logger2.printLog(Log.INFO, "NotificationChannel", "[noti] createChannelGroup $accountChannelGroup/${channelGroup.name.maskEmailOrEmpty()}")
                MailUtils.getNotificationManager().createNotificationChannelGroup(channelGroup)
                val mailTitle = getResourceString(R.string.setting_channel_name_newmail)
                val configurator = AccountChannelConfigurator(account, 4)
                // A group id of g1 gives g1_new_mail_channel_id, so each account's channel id is
                // unique.
                val channelId = "${channelGroup.id}_new_mail_channel_id"
                if (MailUtils.getNotificationManager().getNotificationChannel(channelId) == null) {
                    Logger2.printLog(Log.INFO, "NotificationChannel", "[noti][channel] createChannel $channelId/${mailTitle} in ${channelGroup.name} group")
                    val channel = NotificationChannel(
                        channelId,
                        mailTitle,
                        NotificationManager.IMPORTANCE_DEFAULT
                    )
                    // The group is set before creation so the channel is listed under the
                    // account's group.
                    channel.group = channelGroup.id
                    configurator(channel)
                    MailUtils.getNotificationManager().createNotificationChannel(channel)
                }
            }
        }
        // These are groups of accounts that no longer exist. The values and channel lists are
        // copied so deleting does not walk a live collection.
        for(channelGroup in channelGroups.values.toList()){
            Logger2.printLog(Log.INFO, "NotificationChannel", "[noti] delete channelGroup ${channelGroup.name.maskEmailOrEmpty()}")
            for(channel in channelGroup.channels.toList()){
                Logger2.printLog(Log.INFO, "NotificationChannel", "[noti] delete channel ${channel.name}")
                notificationManager.deleteNotificationChannel(channel.id)
            }
            // A group's channels are deleted first, then the group itself.
            notificationManager.deleteNotificationChannelGroup(channelGroup.id)
        }

        (notificationManager.getNotificationChannel(channelIds[0]))?.run {
            Logger2.printLog(Log.INFO, "NotificationChannel", "[noti] delete channel(deprecated) ${this.name}")
            notificationManager.deleteNotificationChannel(this.id)
        }


        // The elvis branch runs only when the channel is missing, so an existing reminder channel
        // keeps its current settings.
        notificationManager.getNotificationChannel("reminder_channel_id") ?: run {
            val name = getResourceString(R.string.notification_channel_04_name_reminder)
            val importance = NotificationManager.IMPORTANCE_HIGH

            createChannel("reminder_channel_id", name, importance, ChannelConfigurator.soundChannelConfig)
        }

        // The warning channel is created at high importance with vibration and no sound.
        notificationManager.getNotificationChannel("warn_mail_channel_id") ?: run {
            val name = getResourceString(R.string.setting_channel_name_warn)
            val importance = NotificationManager.IMPORTANCE_HIGH

            createChannel("warn_mail_channel_id", name, importance, ChannelConfigurator.vibrateChannelConfig)
        }

        // The alive channel is created at low importance and is fully silent.
        notificationManager.getNotificationChannel("alive_channel_id") ?: run {
            val name = getResourceString(R.string.setting_channel_name_alive)
            val importance = NotificationManager.IMPORTANCE_LOW

            createChannel("alive_channel_id", name, importance, ChannelConfigurator.silentChannelConfig)
        }

        (notificationManager.getNotificationChannel("default_channel_id")?.run{
            setSound(null, null)
            enableVibration(false)
            vibrationPattern = longArrayOf(0)
        }) ?: run {
            // This is reached only when no default channel exists. The run block above ends in an
            // assignment, so it yields Unit, which is non-null, whenever the channel is found.
            val name = getResourceString(R.string.setting_channel_name_normal)
            val importance = NotificationManager.IMPORTANCE_LOW

            createChannel("default_channel_id", name, importance, ChannelConfigurator.quietChannelConfig)
        }
    }
}
