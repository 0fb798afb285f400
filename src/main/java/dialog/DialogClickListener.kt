/*
 * Handles clicks for many unrelated dialogs through one DialogInterface.OnClickListener: the
 * constructor's KIND picks a branch, and target is cast to whatever that branch needs, such as an
 * info object, an activity, an adapter, a model, a lambda or a list of names. Each branch reads
 * the pressed button or tapped list position and then does one of these: updates preferences or
 * model state, starts or finishes an activity, opens another dialog, or starts RxJava work. Only
 * some branches dismiss the dialog themselves. KIND and target must be paired correctly when the
 * listener is built, because nothing checks them until the click.
 */
package dialog

import android.app.Activity
import android.util.Log
import account.AccountManager2
import account.login.ConsumerAdapter
import android.app.DatePickerDialog
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.AutoCompleteTextView
import app.account.actions.AppStateAction
import app.settings3.SettingsAdapter
import app.actionbar.FolderListAdapter
import app.base.BaseAppCompatActivity
import app.base.BaseSnackbarActivity
import app.folder.ActionCallback
import app.folder.AppExecutor
import app.folder.AppUtils
import app.folder.FunctionAdapter
import app.folder.RxHelper
import app.login.ServerEnvironment
import app.mail.util2.MailUtils
import app.passcode.PasswordActionLambda
import app.passcode.BasePasswordActivity
import app.passcode.PasswordDialogLambda
import app.preference.PreferenceUtils
import app.search.ui.ServiceLocator
import app.setting.ui.FolderFilterModel
import app.setting.ui.SettingsItemAdapter
import app.ui.Logger2
import app.update.EnvManager
import app.uri.DaumMailUris
import app.write.attach.WriteDateSetListener
import colorspace.MultiTypeHandler
import com.google.android.gms.auth.api.Auth
import net.daum.android.mail.R
import net.daum.android.mail.command.cinnamon.model.appInfo.NoticeLayerInfo
import net.daum.android.mail.command.cinnamon.model.appInfo.UpdateLayerInfo
import net.daum.android.mail.legacy.appwidget.configActivity.MailWidgetListConfigActivity
import net.daum.android.mail.legacy.model.folder.base.SFolder
import net.daum.android.mail.legacy.setting.activity.AccountSettingActivity
import net.daum.android.mail.legacy.setting.activity.MailNotiFilterSettingActivity
import net.daum.android.mail.login.account.setting.AccountManualSettingOutgoingActivity
import net.daum.android.mail.login.account.setting.GoogleLoginActivity
import net.daum.android.mail.read.view.ReadErrorView
import net.daum.android.mail.search.SearchActivity
import net.daum.android.mail.settings.MainSettingActivity
import net.daum.android.mail.write.view.WriteContentView
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap
import io.reactivex.Observable
import io.reactivex.Completable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.internal.functions.Functions

/**
 * 인라인한 DialogInterface.OnClickListener 람다를 객체화한 클래스.
 * KIND 값에 따라 target 을 해당 타입으로 캐스팅해서 동작을 수행한다.
 */
class DialogClickListener(val target: Any, val KIND: Int) : DialogInterface.OnClickListener {

    @Override
    override fun onClick(dialog: DialogInterface, button: Int) {
        // KIND picks the branch, and target is cast to that branch's type, so a wrong pairing
        // throws ClassCastException only at click time. For button dialogs, button is a
        // DialogInterface.BUTTON_* constant, and these are all negative. In kinds 4, 9 and 15 it
        // is the tapped item's position, which is 0 or more.
        when (KIND) {
            0 -> {
                val inf: UpdateLayerInfo = target as UpdateLayerInfo

                // A critical update never gets temporaryShown set here. Any other update gets it
                // whichever button was pressed.
                if (!inf.criticalUpdate) {
                    inf.temporaryShown = true
                }

                // Only negative records a status, 2 when an update is required and 1 otherwise.
                // Positive and neutral leave the status untouched.
                if (button == DialogInterface.BUTTON_NEGATIVE) {
                    if (AppUtils.isUpdateRequired(inf)) {
                        inf.setUpdateLayerStatus(2)
                    } else {
                        inf.setUpdateLayerStatus(1)
                    }
                }
                MailUtils.dismissSafely(dialog);
            }
            1 -> {
                val inf: NoticeLayerInfo = target as NoticeLayerInfo

                // Negative also sets doNotShow, and every button marks the notice temporaryShown
                // before dismissing.
                if(button == DialogInterface.BUTTON_NEGATIVE) {
                    inf.setDoNotShow(true)
                }
                inf.temporaryShown = true
                MailUtils.dismissSafely(dialog)
            }
            2 -> {
                val activity: MailWidgetListConfigActivity = target as MailWidgetListConfigActivity

                // Only negative cancels and closes the activity. Other buttons keep it open with
                // its result unchanged.
                if (button == DialogInterface.BUTTON_NEGATIVE) {
                    activity.setResult(Activity.RESULT_CANCELED)
                    activity.finish()
                }
            }
            3 -> {
                val activity: AccountSettingActivity = target as AccountSettingActivity

                // The account is removed only on positive. Once it is gone its settings screen
                // closes; a failure is logged.
                if (button == DialogInterface.BUTTON_POSITIVE) {
                    // activity.account must be non-null, or the !! throws before any deletion
                    // starts.
                    RxHelper.subscribeCompletable(AccountManager2.instance.deleteAccount(activity, activity.account!!),
                            Action { activity.finish() },
                            Consumer { Logger2.error("AccountSettingActivity", "deleteAccount", it) })
                }
            }
            4 -> {
                val adapter: FolderListAdapter = target as FolderListAdapter

                val filterModel: FolderFilterModel = adapter.model
                // button is the tapped item's position and indexes folders. Each tap flips that
                // folder's id in or out of folderMap, which tracks the checked folders.
                val folder: SFolder = filterModel.folders.get(button) as SFolder
                val folderId: String = folder.getFolderId()

                val folderMap: HashMap<String, SFolder> = filterModel.folderMap as HashMap<String, SFolder>
                val check: Boolean = folderMap.containsKey(folderId)

                if (check) {
                    folderMap.remove(folderId)
                } else {
                    folderMap.put(folderId, folder)
                }

                // Redraws the list from the updated model.
                adapter.notifyDataSetChanged()
            }
            5 -> {
                val callback: FolderFilterModel = target as FolderFilterModel
                if (button == DialogInterface.BUTTON_POSITIVE) {
                    val listener: ActionCallback? = callback.model
                    // Without an ActionCallback in model nothing is saved, but the dialog is still
                    // dismissed below.
                    if(listener != null) {
                        val folderMap: HashMap<String, SFolder> = callback.folderMap as HashMap<String, SFolder>
                        val folders: ArrayList<SFolder> = callback.folders as ArrayList<SFolder>
                        // hasAll is true only when folderMap is non-empty and has as many entries
                        // as folders. With 3 of 3 checked, "All" is stored as true. With 2 of 3,
                        // "All" is false and each folder gets its own flag. With none checked,
                        // every flag is false.
                        val hasAll: Boolean = !(folderMap.size == 0 || folderMap.size != folders.size)
                        val activity: MailNotiFilterSettingActivity = callback.activity
                        if (hasAll) {
                            activity.account.getSettings().setAllowPushFolder("All", true)
                        } else {
                            activity.account.getSettings().setAllowPushFolder("All", false)
                            for(sFolder in folders) {
                                activity.account.getSettings().setAllowPushFolder(sFolder.getFolderId(), folderMap.containsKey(sFolder.getFolderId()))
                            }

                        }
                    }

                }
                dialog.dismissInterfaceQuietly();
            }
            6 -> {
                val adapter: SettingsItemAdapter = target as SettingsItemAdapter

                if(button == DialogInterface.BUTTON_POSITIVE) {
                    // host must be a non-null String, or the cast throws. After saving, it is
                    // cleared and the adapter refreshed.
                    PreferenceUtils.putString(EnvManager.getInstance().application!!, "relative_sub_path", adapter.host as String)
                    adapter.host = ""
                    adapter.refresh()
                }
                dialog.dismissInterfaceQuietly()

            }
            7 -> {
                val activity: BaseAppCompatActivity = target as BaseAppCompatActivity
                // Neutral resets evaluateExecuteCount to 0. Negative and positive both set
                // evaluateWorked, and positive also opens the app's details page on Google Play by
                // package name.
                when (button) {
                    DialogInterface.BUTTON_NEUTRAL -> {
                        Logger2.printLog(Log.VERBOSE, "EvaluateUtils", "[evaluation] resetCondition")
                        PreferenceUtils.putInt(EnvManager.getInstance().application!!, 0, "evaluate", "evaluateExecuteCount")
                    }
                    DialogInterface.BUTTON_NEGATIVE -> {
                        Logger2.printLog(Log.VERBOSE, "EvaluateUtils", "[evaluation] setWorked")
                        PreferenceUtils.putBoolean(EnvManager.getInstance().application!!, "evaluate", "evaluateWorked", true)
                    }
                    DialogInterface.BUTTON_POSITIVE -> {
                        Logger2.printLog(Log.VERBOSE, "EvaluateUtils", "[evaluation] setWorked")
                        PreferenceUtils.putBoolean(EnvManager.getInstance().application!!, "evaluate", "evaluateWorked", true)
                        val marketIntent: Intent = Intent(Intent.ACTION_VIEW)
                        marketIntent.setData(Uri.parse("https://play.google.com/store/apps/details?reviewId=0&id=" + activity.getPackageName()))
                        try {
                            // With no app able to handle the view intent, the exception is
                            // swallowed and evaluateWorked stays set.
                            activity.startActivity(marketIntent)
                        } catch (e: ActivityNotFoundException) {
                        }
                    }
                }
            }
            8 -> {
                // The auto-setting screen's duplicate-account dialog: positive goes on to the next
                // step.
                val callback = target as () -> Unit
                // Negative and neutral do nothing here.
                if(button == DialogInterface.BUTTON_POSITIVE) {
                    callback()
                }
            }
            9 -> {
                val settingActivity: AccountManualSettingOutgoingActivity = target as AccountManualSettingOutgoingActivity
                // button is the chosen list position. Its label is shown and also stored
                // lowercased as smtpSecurity. Positions 0 and 1 pick smtpPorts[0], and position 2
                // or higher picks smtpPorts[1]. For example, position 2 fills the port field with
                // smtpPorts[1].
                val securityLabel: String = settingActivity.securityList.get(button)
                settingActivity.securityTextView.setText(securityLabel)
                settingActivity.editAccount.smtpSecurity = securityLabel.lowercase()
                val smtpPorts: IntArray? = DaumMailUris.smtpPorts
                val port: Int = if (button >= 2) 1 else 0
                val portString: String = smtpPorts!![port].toString()
                settingActivity.portEditText.setText(portString)
            }
            10 -> {
                val adapter: GoogleLoginActivity = target as GoogleLoginActivity
                try {
                    // Sign-out failures are logged as warnings, including the NullPointerException
                    // from a null googleApiClient, and the activity finishes anyway.
                    Auth.GoogleSignInApi.signOut(adapter.googleApiClient!!)
                } catch (e: Exception) {
                    Logger2.warn(e.message)
                }
                adapter.finish()
            }
            11 -> {
                val activity: BasePasswordActivity = target as BasePasswordActivity
                if (button == DialogInterface.BUTTON_POSITIVE) {
                    // With accounts present, every account is deleted and then the passcode is
                    // disabled and the activity finishes. With none, that happens at once.
                    if(AccountManager2.instance.hasAccounts()) {
                        // Each account becomes a Completable through PasswordDialogLambda, and
                        // flatMapCompletable merges them. doOnComplete fires only after all of
                        // them complete, so an error in any deletion ends the chain without
                        // disabling the passcode.
                        val deletions = Observable.fromIterable(AccountManager2.instance.getAccounts())
                                .map { PasswordDialogLambda(activity, 0).invoke(it) as Completable }
                                .flatMapCompletable { PasswordActionLambda.MAP_COMPLETABLE.invoke(it) as Completable }
                                .toObservable<Any?>()
                                .doOnComplete { activity.disablePasswordAndFinish() }
                        MailUtils.subscribeIgnoringComplete(deletions,
                                MultiTypeHandler(14),
                                ConsumerAdapter(15) { PasswordActionLambda.LOG_DELETE_ERROR.invoke(it) })
                    } else {
                        activity.disablePasswordAndFinish()
                    }

                }
            }
            // Any button reloads the mail, passing true.
            12 -> {
                (target as ReadErrorView).fragment.loadMail(true)
            }
            13 -> {
                val activity: SearchActivity = target as SearchActivity

                // Every button except positive sets serverSearchGuide to false, and the dialog is
                // dismissed either way.
                if(button != DialogInterface.BUTTON_POSITIVE) {
                    PreferenceUtils.putBoolean(activity, "serverSearchGuide", false)
                }
                MailUtils.dismissSafely(dialog)
            }
            14 -> {
                val activity: MainSettingActivity = target as MainSettingActivity

                // Positive opens the system notification settings without dismissing the dialog.
                // Any other button dismisses it.
                if(button == DialogInterface.BUTTON_POSITIVE) {
                    AppUtils.openSystemNotificationSettings(activity)
                } else {
                    MailUtils.dismissSafely(dialog)
                }
            }
            15 -> {
                val optionNames: List<String> = target as List<String>
                // target lists ServerEnvironment names in item order, so button selects one.
                // valueOf throws if a name is not a constant. SANDBOX is stored as "CBT", and
                // every other constant is stored by its own name.
                val currentPhase: ServerEnvironment = ServerEnvironment.valueOf(optionNames.get(button))

                if(currentPhase === ServerEnvironment.SANDBOX) {
                    PreferenceUtils.putString(EnvManager.getInstance().application!!, "default", "daumLoginPhase", "CBT")
                } else {
                    PreferenceUtils.putString(EnvManager.getInstance().application!!, "default", "daumLoginPhase", currentPhase.name)
                }

                // AppStateAction.KILL_PROCESS runs on the main thread 1000 ms after the preference
                // write is issued.
                AppExecutor.runMainDelayed(1000L, AppStateAction.KILL_PROCESS)
            }
            16 -> {
                val accountAdapter: SettingsAdapter = target as SettingsAdapter

                // Positive opens the set-password flow, and any other button only dismisses.
                if (button == DialogInterface.BUTTON_POSITIVE) {
                    accountAdapter.openSetPassword()
                } else {
                    MailUtils.dismissSafely(dialog)
                }
            }
            17 -> {
                val activity: BaseSnackbarActivity = target as BaseSnackbarActivity

                // Positive moves focus to the write_to_edit2 recipient field and shows the
                // keyboard. Other buttons do nothing here.
                if (button == DialogInterface.BUTTON_POSITIVE) {
                    val recipients: AutoCompleteTextView = activity.findViewById<View>(R.id.write_to_edit2) as AutoCompleteTextView
                    recipients.requestFocus()
                    MailUtils.showKeyboard(recipients)
                }
            }
            else -> {
                // Any KIND outside 0 to 17 lands here and treats target as WriteContentView.
                val view: WriteContentView = target as WriteContentView
                if(button == DialogInterface.BUTTON_POSITIVE) {
                    MailUtils.dismissSafely(dialog)

                    // The picker opens on today's date. Its minimum is one second before now, so
                    // today stays selectable and earlier days do not. WriteDateSetListener also
                    // receives the current day.
                    val cal: Calendar = Calendar.getInstance()
                    val currentYear: Int = cal.get(Calendar.YEAR)
                    val currentMonth: Int = cal.get(Calendar.MONTH)
                    val currentDay: Int = cal.get(Calendar.DAY_OF_MONTH)
                    val datePickerDialog: DatePickerDialog = DatePickerDialog(view.activity, WriteDateSetListener(currentDay, view), currentYear, currentMonth, currentDay)
                    datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000)
                    datePickerDialog.show()
                } else {
                    // Declining clears the stored date-time and resets reserveButton to the
                    // btn_i_schedule drawable resolved for the activity.
                    MailUtils.dismissSafely(dialog)
                    view.viewModel.setDateTime("")

                    val scheduleBg: Int = ServiceLocator.getInstance().resolveDrawableRes(view.activity, R.drawable.btn_i_schedule)
                    view.reserveButton.setBackgroundResource(scheduleBg)
                }
            }
        }
    }
}
