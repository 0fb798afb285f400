package app.setting

import android.app.Dialog
import app.errors.SettingListAdapter

/**
 * Settings list callbacks by kind. Kind 0 is a confirm dialog's on-show hook: the shown dialog is
 * kept in the adapter's dialog, so a second tap doesn't stack another one. Kind 1 receives the
 * storage permission answer: once granted, the list is rebuilt so the download path row shows the
 * path instead of the no-permission text.
 */
class SettingActionCallback(private val owner: SettingListAdapter, private val kind: Int) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        when (kind) {
            0 -> owner.dialog = value as Dialog
            else -> if (value as Boolean) {
                owner.refresh()
            }
        }
    }
}
