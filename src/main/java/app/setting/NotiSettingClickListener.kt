/*
 * Handles taps on a PushSettingAdapter's rows for one account. Depending on the mode, it opens the
 * notification filter or block time screen for that account, shows the push status choice dialog,
 * or sends a push option toggle to the server. It can also flip the preview setting locally or
 * open the system notification settings. The server-backed toggle leaves the row unchanged here
 * and hands the new value to QuotaUiUpdater, while the preview toggle updates the row and redraws
 * at once.
 */
package app.setting

import android.app.Activity
import android.content.Intent
import android.view.View
import addressbook.selection.DialogClickListener
import app.folder.AppUtils
import app.folder.RxHelper
import app.list.SingleChoiceAdapter
import app.preference.PreferenceUtils
import app.setting.ui.ItemConfig
import app.setting.ui.QuotaUiUpdater
import app.folder.AppExecutor
import dialog.CustomDialogBuilder
import io.reactivex.Single
import net.daum.android.mail.command.cinnamon.api.CinnamonAPI
import mail.sync4.MailHelper
import net.daum.android.mail.R
import net.daum.android.mail.command.cinnamon.model.settings.PushOptions
import net.daum.android.mail.legacy.setting.activity.MailNotiBlockTimeSettingActivity
import net.daum.android.mail.legacy.setting.activity.MailNotiFilterSettingActivity

class NotiSettingClickListener(
    private val owner: PushSettingAdapter,
    private val mode: Int
) : View.OnClickListener {

    override fun onClick(v: View) {
        when (mode) {
            0 -> {
                val ctx = owner.context
                if (ctx is Activity) {
                    // The account id extra tells the launched screen which account to edit; the
                    // else branch does the same for the block time screen.
                    val accountId = owner.account.id
                    val intent = Intent(ctx.applicationContext,
                        MailNotiFilterSettingActivity::class.java).apply {
                        putExtra("accountId", accountId)
                    }
                    AppUtils.startActivitySafely(ctx, intent)

                    // The ItemConfig is read from the tag keyed by R.id.setting_item_tag, not from
                    // v.tag. If present, true is stored under its tag key after the screen is
                    // launched; a missing or other tag skips this.
                    val config = v.getTag(R.id.setting_item_tag)
                    if (config is ItemConfig) {
                        PreferenceUtils.putBoolean(ctx, config.tag, true)
                    }
                }
            }
            1 -> {
                // The current status doubles as the preselected row, so it must be a valid index
                // into statusNames.
                val currentPushOption = owner.account.settings.usePushMailStatus()
                val selectedConfig = v.tag as ItemConfig
                val dialogClickListener = DialogClickListener(12, owner, selectedConfig)
                val statusNames = owner.statusNames
                val listAdapter = SingleChoiceAdapter(owner.context, statusNames).apply {
                    selectedPosition = currentPushOption
                }
                // The dialog is built later on the main thread; it captures the adapter and
                // listener prepared above, and the new dialog replaces owner.dialog.
                AppExecutor.postToMainHandler {
                    val builder = CustomDialogBuilder(owner.context)
                    builder.title = owner.resources.getString(R.string.setting_push_use)
                    builder.setList(listAdapter, dialogClickListener)
                    val dialog = builder.createDefaultDialog()
                    owner.dialog = dialog
                    dialog.show()
                }
            }
            2 -> {
                val config = v.tag as ItemConfig
                val user = owner.account
                val optionString = PushOptions.optionToString(user.settings.usePushMailStatus())
                // checked is the requested new value; config itself is not flipped here, and
                // checked is handed to QuotaUiUpdater instead.
                val checked = !config.checked
                // The event records on or off before the request is sent, so it is logged even if
                // the patch fails.
                MailHelper.getTaskManager().sendContextEvent(
                    owner.context, "수신확인_푸시_설정",
                    MailHelper.buildLinkedMap(
                        Pair("수신확인_알림설정", if (checked) "on" else "off")
                    )
                )
                RxHelper.subscribeSingle(
                    Single.fromCallable {
                        // The !! sits inside fromCallable, so a null option string becomes an
                        // error for ErrorHandler rather than a throw from onClick; the request's
                        // own result is discarded and success is just true.
                        CinnamonAPI.Settings.patchPushOption(user, PushOptions(checked, optionString!!))
                        true
                    }.compose(RxHelper.applyScheudlerSingle()),
                    QuotaUiUpdater(2, owner, checked), ErrorHandler(owner, 0))
            }
            3 -> {
                val config = v.tag as ItemConfig
                // Flipped in place and saved to the account settings; notifyDataSetChanged then
                // redraws the rows, so the switch shows the new state immediately.
                config.checked = !config.checked
                owner.account.settings.setNotificationPreviewSetting(config.checked)
                owner.notifyDataSetChanged()
            }
            4 -> {
                val ctx = owner.context
                // From a non-Activity context, this mode and the else branch do nothing.
                if (ctx is Activity) {
                    AppUtils.openSystemNotificationSettings(ctx)
                }
            }
            else -> {
                val ctx = owner.context
                if (ctx is Activity) {
                    val accountId = owner.account.id
                    val intent = Intent(ctx.applicationContext,
                        MailNotiBlockTimeSettingActivity::class.java).apply {
                        putExtra("accountId", accountId)
                    }
                    AppUtils.startActivitySafely(ctx, intent)
                }
            }
        }
    }
}
