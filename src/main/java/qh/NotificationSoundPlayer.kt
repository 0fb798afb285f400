package qh

import android.content.Context
import android.media.RingtoneManager
import dh.RingtoneItem

/**
 * The device's notification sounds, read through one RingtoneManager; release() stops the last
 * preview it gave and drops the manager.
 */
object NotificationSoundPlayer {

    private var manager: RingtoneManager? = null

    /**
     * Every notification sound, in the order of the ringtone manager's cursor.
     */
    @JvmStatic
    @Synchronized
    fun loadNotificationSounds(context: Context): List<RingtoneItem> {
        val ringtoneManager = RingtoneManager(context)
        ringtoneManager.setType(RingtoneManager.TYPE_NOTIFICATION)
        manager = ringtoneManager
        val items = ArrayList<RingtoneItem>()
        // The cursor is closed on success and on failure.
        ringtoneManager.cursor.use { cursor ->
            while (cursor.moveToNext()) {
                val position = cursor.position
                val ringtone = ringtoneManager.getRingtone(position) ?: continue
                items.add(RingtoneItem(ringtone, ringtone.getTitle(context), ringtoneManager.getRingtoneUri(position)))
            }
        }
        return items
    }

    @JvmStatic
    @Synchronized
    fun release() {
        manager?.stopPreviousRingtone()
        manager = null
    }
}
