package dh

import android.content.Context
import app.errors.SettingListAdapter
import app.setting.ui.ItemConfig
import net.daum.android.mail.legacy.model.Account
import net.daum.android.mail.legacy.setting.activity.RingtonePickerActivity

/**
 * Rows of the ringtone picker: one radio row per notification sound, the account's current sound
 * checked. A tap plays the sound and makes it the picked one (selectedUri, returned on back).
 */
class RingtoneSettingAdapter(context: Context, private val activity: RingtonePickerActivity, account: Account) :
    SettingListAdapter(context) {

    var selectedName: String? = account.settings.pushSoundName
    var selectedUri: android.net.Uri? = null

    override fun refresh() {
        items.clear()
        val rows = ArrayList<ItemConfig>()

        var row = ItemConfig()
        row.style = 11
        row.title = "normal_blank"
        row.type = 13
        rows.add(row)

        for (ringtone in activity.players) {
            row = ItemConfig()
            row.style = 6
            row.title = ringtone.title
            // The stored sound counts as picked, so it is returned on back without a tap.
            row.checked = ringtone.title == selectedName
            if (row.checked) {
                selectedUri = ringtone.uri
            }
            row.clickListener = android.view.View.OnClickListener {
                // Only one preview plays at a time.
                activity.stopAllPlayers()
                ringtone.player.play()
                selectedName = ringtone.title
                selectedUri = ringtone.uri
                refresh()
            }
            rows.add(row)
        }

        row = ItemConfig()
        row.style = 8
        rows.add(row)

        items.addAll(rows)
        notifyDataSetChanged()
    }
}
