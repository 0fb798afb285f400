/*
 * Acts on a click on one row of a developer settings list, choosing the action by type. Most types
 * flip a boolean preference in the "default" file to the opposite of item.checked. They then
 * either read it back into item.checked and call notifyDataSetChanged, or call adapter.refresh.
 * Types 2 to 7 open an account picker with a callback, and types 13 to 15 open a single-choice
 * dialog for the login phase or a Cinnamon base URL. Those three share adapter.dialog, so a dialog
 * that is still showing is reused instead of being built again.
 */
package app.account.actions

import android.view.View
import app.base.BaseAppThemeScreenActivity
import app.list.SingleChoiceAdapter
import app.login.ServerEnvironment
import app.preference.PreferenceUtils
import app.setting.ui.ItemConfig
import app.update.EnvManager
import cinnamon.api.CinnamonClient
import dialog.CustomDialogBuilder
import dialog.DialogClickListener
import dialog.showAccountPicker
import login.LoginInterface

/**
 * type picks the branch in onClick. Types outside 0 to 15 fall to the last branch, which toggles
 * "need_integration_test".
 */
class SettingItemClickListener(val item: ItemConfig, val adapter: SettingsAdapter, val type: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        when(type) {
            0 -> {
                // The new value is the inverse of the row's current state, not of the stored one.
                // Reading it back makes item.checked match what was stored, so a row at false
                // writes true and shows true.
                PreferenceUtils.putBoolean(EnvManager.getInstance().application!!, "default", "integrated_test", !item.checked)
                item.checked = PreferenceUtils.getBoolean(EnvManager.getInstance().application!!, "default", "integrated_test", false)
                adapter.notifyDataSetChanged()
            }
            1 -> {
                PreferenceUtils.putBoolean(EnvManager.getInstance().application!!, "default", "login_cookie_update_t", !item.checked)
                item.checked = PreferenceUtils.getBoolean(EnvManager.getInstance().application!!, "default", "login_cookie_update_t", false)
                adapter.notifyDataSetChanged()
            }
            2 -> {
                // Types 2 to 4 pass true and types 5 to 7 pass false as the third argument.
                // Otherwise they differ only in the callback run for the chosen account.
                showAccountPicker(adapter.context as BaseAppThemeScreenActivity, item.title, true, ChoiceCallback.firstAccountAction)
            }
            3 -> {
                showAccountPicker(adapter.context as BaseAppThemeScreenActivity, item.title, true, ChoiceCallback.secondAccountAction)
            }
            4 -> {
                showAccountPicker(adapter.context as BaseAppThemeScreenActivity, item.title, true, ChoiceCallback.thirdAccountAction)
            }
            5 -> {
                showAccountPicker(adapter.context as BaseAppThemeScreenActivity, item.title, false, ChoiceCallback.fourthAccountAction)
            }
            6 -> {
                showAccountPicker(adapter.context as BaseAppThemeScreenActivity, item.title, false, ChoiceCallback.fifthAccountAction)
            }
            7 -> {
                // This callback takes AccountActionLambda's last branch, which starts a new login
                // for the chosen account.
                showAccountPicker(adapter.context as BaseAppThemeScreenActivity, item.title, false, AccountActionLambda(adapter, 2))
            }
            8 -> {
                // Only the preference is written here; refresh recreates the rows so the new
                // value is shown.
                PreferenceUtils.putBoolean(EnvManager.getInstance().application!!, "default", "key_setting_long_click_reply", !item.checked)
                adapter.refresh()
            }
            9 -> {
                val application = EnvManager.getInstance().application!!
                PreferenceUtils.putBoolean(application, "default", "key_LeakCanary", !item.checked)
                adapter.refresh()
            }
            10 -> {
                PreferenceUtils.putBoolean(EnvManager.getInstance().application!!, "default", "key_list_banner", !item.checked)
                adapter.refresh()
            }
            11 -> {
                PreferenceUtils.putBoolean(EnvManager.getInstance().application!!, "default", "key_from_view", !item.checked)
                adapter.refresh()
            }
            12 -> {
                PreferenceUtils.putBoolean(EnvManager.getInstance().application!!, "default", "keySlowDownDownloader", !item.checked)
                item.checked = PreferenceUtils.getBoolean(EnvManager.getInstance().application!!, "default", "keySlowDownDownloader", false)
                adapter.notifyDataSetChanged()
            }
            13 -> {
                val values = ServerEnvironment.values()
                val urls = values.toList().map { it.name }
                val singleChoiceAdapter = SingleChoiceAdapter(adapter.context, urls)

                // If adapter.dialog is still showing, even one opened by type 14 or 15, no new
                // dialog is built and show is called on that one.
                if(adapter.dialog == null || !adapter.dialog!!.isShowing()) {
                    
                    val environment = EnvManager.getInstance()
                    val phase = ServerEnvironment.PRODUCTION
                    // Falls back to the default phase name (PRODUCTION, as LoginInterface); valueOf throws
                    // IllegalArgumentException if the stored string names no ServerEnvironment
                    // constant.
                    val value = PreferenceUtils.getString(environment.application!!, "default", "daumLoginPhase", phase.name)
                    // urls is built from values() in order, so indexOf returns the stored
                    // constant's ordinal. A stored PRODUCTION preselects the position of
                    // PRODUCTION in that list.
                    singleChoiceAdapter.selectedPosition = urls.indexOf(ServerEnvironment.valueOf(value).name)

                    val builder = CustomDialogBuilder(adapter.context)
                    builder.title = item.title
                    // Unlike types 14 and 15, no dismiss listener is set here, so the list is not
                    // refreshed when this dialog closes.
                    builder.setList(singleChoiceAdapter, DialogClickListener(urls, 15))
                    adapter.dialog = builder.createDefaultDialog()
                }
                adapter.dialog?.show()
            }
            14 -> {
                val singleChoiceAdapter = SingleChoiceAdapter(adapter.context, CinnamonClient.daumUrls.toList())
                if(adapter.dialog == null || !adapter.dialog!!.isShowing()) {
                    if(PreferenceUtils.containsKey(adapter.context, "default", "cinnamonBaseUrlDev")) {
                        // The stored code comes from EnvManager and is used directly as a position
                        // in the daumUrls list.
                        singleChoiceAdapter.selectedPosition = EnvManager.getInstance().cinnamonBaseUrlDevCode
                    } else {
                        // no stored override: preselect entry 5
                        singleChoiceAdapter.selectedPosition = 5
                    }

                    val builder = CustomDialogBuilder(adapter.context)
                    builder.title = item.title
                    // ChoiceClickListener type 2 stores the pick under "cinnamonBaseUrlDev". The
                    // dismiss listener below is set even on a reused dialog and refreshes the list
                    // when it closes.
                    builder.setList(singleChoiceAdapter, ChoiceClickListener(adapter, 2))
                    adapter.dialog = builder.createDefaultDialog()
                }
                adapter.dialog?.setOnDismissListener(DialogDismissListener(adapter, 2))
                adapter.dialog?.show()
            }
            15 -> {
                val singleChoiceAdapter = SingleChoiceAdapter(adapter.context, CinnamonClient.kakaoUrls.toList())
                if(adapter.dialog == null || !adapter.dialog!!.isShowing()) {
                    if(PreferenceUtils.containsKey(adapter.context, "default", "kakaoCinnamonBaseUrlDev")) {
                        singleChoiceAdapter.selectedPosition = EnvManager.getInstance().kakaoCinnamonBaseUrlDevCode
                    } else {
                        // no stored override: preselect entry 5
                        singleChoiceAdapter.selectedPosition = 5
                    }

                    val builder = CustomDialogBuilder(adapter.context)
                    builder.title = item.title
                    // Type 0 only stores the Kakao code and redraws. The variant that also reruns
                    // the app info update, type 1, is not used here.
                    builder.setList(singleChoiceAdapter, ChoiceClickListener(adapter, 0))
                    adapter.dialog = builder.createDefaultDialog()
                }
                adapter.dialog?.setOnDismissListener(DialogDismissListener(adapter, 0))
                adapter.dialog?.show()
            }
            else -> {
                PreferenceUtils.putBoolean(EnvManager.getInstance().application!!, "default", "need_integration_test", !item.checked)
                item.checked = PreferenceUtils.getBoolean(EnvManager.getInstance().application!!, "default", "need_integration_test", false)
                adapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Same as the primary constructor, with adapter and item in the other order.
     */
    constructor(adapter: SettingsAdapter, item: ItemConfig, type: Int): this(item, adapter, type) {

    }

}
