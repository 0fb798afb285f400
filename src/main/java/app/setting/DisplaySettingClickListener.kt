/*
 * Handles taps on display-setting rows, with the constructor's mode choosing one of nine actions.
 * It can open the theme, system notification or unread badge screens, show single-choice dialogs
 * for font size, font type and the two swipe directions, or handle the image and attachment
 * auto-download rows. Each dialog branch reads its current choice from preferences or EnvManager,
 * preselects it in a SingleChoiceAdapter and stores the built dialog in owner.dialog. That shared
 * field is what later taps check, so these branches do not open a second dialog while one is on
 * screen.
 */
package app.setting

import android.app.Activity
import android.content.Intent
import android.view.View
import app.folder.AppUtils
import app.list.SingleChoiceAdapter
import app.preference.PreferenceUtils
import app.setting.ui.ItemConfig
import app.folder.AppExecutor
import app.update.EnvManager
import dialog.CustomDialogBuilder
import net.daum.android.mail.R
import net.daum.android.mail.legacy.setting.activity.UnreadBadgeSettingActivity
import net.daum.android.mail.theme.ThemeSettingActivity

/**
 * Built once per row; any mode outside 0 to 7 falls to the else branch and opens the unread badge
 * screen.
 */
class DisplaySettingClickListener(
    private val owner: GeneralSettingsAdapter,
    private val mode: Int
) : View.OnClickListener {

    override fun onClick(v: View) {
        when (mode) {
            0 -> {
                val ctx = owner.context
                val intent = Intent(ctx.applicationContext, ThemeSettingActivity::class.java)
                // owner.context must be an Activity here, or the cast throws ClassCastException;
                // the intent itself is built on the application context, and only the launch goes
                // through the Activity.
                AppUtils.startActivitySafely(ctx as Activity, intent)
            }
            1 -> {
                AppUtils.openSystemNotificationSettings(owner.context as Activity)
            }
            2 -> {
                // The safe call lets a null dialog and a dismissed one both pass: null?.isShowing
                // is null and null != true holds, so only a dialog that is on screen blocks the
                // tap.
                if (owner.dialog?.isShowing != true) {
                    // The row's view tag must hold an ItemConfig, or this cast throws; it is
                    // handed to FontClickListener together with the owner.
                    val config = v.tag as ItemConfig
                    val fontClickListener = FontClickListener(owner, config, 1)
                    val fontSizeNames = owner.fontSizeNames
                    val listAdapter = SingleChoiceAdapter(owner.context, fontSizeNames)
                    // Preselects the stored "fontTheme" index; with nothing stored, the default 1
                    // highlights the second name in fontSizeNames.
                    listAdapter.selectedPosition = PreferenceUtils.getInt(
                        EnvManager.getInstance().application!!, 1, "fontTheme")
                    val builder = CustomDialogBuilder(owner.context)
                    builder.title = owner.resources.getString(R.string.setting_view_fontSize)
                    builder.setList(listAdapter, fontClickListener)
                    val dialog = builder.createDefaultDialog()
                    // Publishing the dialog on the owner is what the isShowing checks in modes 2
                    // to 7 read; skipping it would let a second tap stack another dialog.
                    owner.dialog = dialog
                    dialog.show()
                }
            }
            3 -> {
                if (owner.dialog?.isShowing != true) {
                    val config = v.tag as ItemConfig
                    // Same flow as font size, but with listener argument 0 and the current index
                    // taken from EnvManager.fontType rather than a preference.
                    val fontClickListener = FontClickListener(owner, config, 0)
                    val fontTypeNames = owner.fontTypeNames
                    val listAdapter = SingleChoiceAdapter(owner.context, fontTypeNames)
                    listAdapter.selectedPosition = EnvManager.getInstance().fontType
                    val builder = CustomDialogBuilder(owner.context)
                    builder.title = owner.resources.getString(R.string.setting_view_font_type)
                    builder.setList(listAdapter, fontClickListener)
                    val dialog = builder.createDefaultDialog()
                    owner.dialog = dialog
                    dialog.show()
                }
            }
            4 -> {
                // Switching images on and switching them off take different routes. When display
                // is currently off, AutoDownloadRunnable mode 0 is posted to the main thread, and
                // only while no dialog is showing. When it is on, toggleDisplayImage flips the row
                // at once; e.g. saved true, so one tap calls toggleDisplayImage(v) directly.
                val savedImagePrefs = EnvManager.getInstance().isDisplayImage()
                if (!savedImagePrefs) {
                    if (owner.dialog?.isShowing != true) {
                        val autoDownloadRunnable = AutoDownloadRunnable(owner, v, 0)
                        AppExecutor.postToMainHandler(autoDownloadRunnable)
                    }
                } else {
                    GeneralSettingsAdapter.toggleDisplayImage(v)
                }
            }
            5 -> {
                // Reads "useDataWhenAttachPreview", false when unset. Both outcomes post an
                // AutoDownloadRunnable, mode 1 when the flag is false and mode 2 when it is true,
                // and both are skipped while a dialog is showing.
                val savedAttachPrefs = PreferenceUtils.getBoolean(
                    EnvManager.getInstance().application!!, "useDataWhenAttachPreview", false)
                if (!savedAttachPrefs) {
                    if (owner.dialog?.isShowing != true) {
                        val autoDownloadRunnable = AutoDownloadRunnable(owner, v, 1)
                        AppExecutor.postToMainHandler(autoDownloadRunnable)
                    }
                } else if (owner.dialog?.isShowing != true) {
                    val autoDownloadRunnable = AutoDownloadRunnable(owner, v, 2)
                    AppExecutor.postToMainHandler(autoDownloadRunnable)
                }
            }
            6 -> {
                if (owner.dialog?.isShowing != true) {
                    // Left swipe preselects "swipeType" with default 1; the same index is also
                    // passed to SwipeTypeClickListener along with direction argument 0.
                    val selectedPosition = PreferenceUtils.getInt(
                        EnvManager.getInstance().application!!, 1, "swipeType")
                    val config = v.tag as ItemConfig
                    val swipeTypeClickListener = SwipeTypeClickListener(owner, config, selectedPosition, 0)
                    val swipeTypeNames = owner.swipeTypeNames
                    val listAdapter = SingleChoiceAdapter(owner.context, swipeTypeNames)
                    listAdapter.selectedPosition = selectedPosition
                    val builder = CustomDialogBuilder(owner.context)
                    builder.title = owner.resources.getString(R.string.setting_use_swipe_left)
                    builder.setList(listAdapter, swipeTypeClickListener)
                    val dialog = builder.createDefaultDialog()
                    owner.dialog = dialog
                    dialog.show()
                }
            }
            7 -> {
                if (owner.dialog?.isShowing != true) {
                    // Right swipe differs from mode 6 only in key "swipeRightType" with default 0,
                    // its names list, its title and listener argument 1.
                    val selectedPosition = PreferenceUtils.getInt(
                        EnvManager.getInstance().application!!, 0, "swipeRightType")
                    val config = v.tag as ItemConfig
                    val swipeTypeClickListener = SwipeTypeClickListener(owner, config, selectedPosition, 1)
                    val swipeRightTypeNames = owner.swipeRightTypeNames
                    val listAdapter = SingleChoiceAdapter(owner.context, swipeRightTypeNames)
                    listAdapter.selectedPosition = selectedPosition
                    val builder = CustomDialogBuilder(owner.context)
                    builder.title = owner.resources.getString(R.string.setting_use_swipe_right)
                    builder.setList(listAdapter, swipeTypeClickListener)
                    val dialog = builder.createDefaultDialog()
                    owner.dialog = dialog
                    dialog.show()
                }
            }
            else -> {
                val ctx = owner.context
                val intent = Intent(ctx.applicationContext, UnreadBadgeSettingActivity::class.java).apply {
                    // CLEAR_TOP with SINGLE_TOP reuses an existing UnreadBadgeSettingActivity in
                    // the task: activities above it are finished and it receives onNewIntent
                    // instead of a second copy being created.
                    flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                }
                AppUtils.startActivitySafely(ctx as Activity, intent)
            }
        }
    }
}
