/*
 * Runs one of many small actions, each picked by the integer kind and applied to a target object
 * that it casts to the type that kind expects. A kind paired with a target of the wrong type
 * throws ClassCastException at the cast. invoke returns a value for kinds 15, 20, 21 and 22 and
 * sends every other kind to execute, yielding Unit. execute has no branches for those four kinds,
 * so calling it directly with one of them lands in its final else branch. No state is kept between
 * calls; each call rereads its target.
 */
package app.paging

import android.util.Log
import app.ui.LogHelper
import android.os.Build
import android.os.Message
import android.os.StrictMode
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast
import app.base.ActivityState
import app.base.BaseActivity
import app.dao.ReminderDao
import app.util3.AccessibilityUtils
import app.download2.HttpDownloader
import app.executor.ThreadPools
import app.folder.ToastNotifier
import app.preference.PreferenceUtils
import app.login3.DuplicateLoginCheck
import app.mail.loader.MessageActionHandler
import app.mail.loader.MessageDialogHandler
import app.mail.loader.ReadToolbarHandler
import app.mail.loader.ToolbarDialogClickListener
import androidx.compose.runtime.MutableState
import app.misc.ViolationLogger
import app.read.ReadOnPageChangeCallback
import app.update.EnvManager
import app.ui.AppContextWrapper
import app.ui.DisplayUtils
import app.ui.Logger2
import app.ui.model.NotModifiedException
import app.util2.ViewUtils
import app.webview4.WebViewProgressProxy
import app.mail.util.MailUtils
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import mail.sync4.MailHelper
import com.sun.mail.imap.IMAPFolder
import dialog.showResourceConfirmDialogWithDefaults
import download.ImapDownloadRequest
import java.io.File
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.Lambda
import mail.read.ReadViewModel
import mail.sync.request.EventBus
import net.daum.android.mail.MailApplication
import net.daum.android.mail.R
import net.daum.android.mail.addressbook.view.AddressIndexView
import net.daum.android.mail.background.work.AllSyncWorker
import net.daum.android.mail.legacy.model.folder.base.SFolder
import net.daum.android.mail.list.activity.tablet.TableViewManager
import net.daum.android.mail.list.view.MailListView
import net.daum.android.mail.login.account.setting.GoogleLoginActivity
import net.daum.android.mail.read.view.ReadAttachmentView
import net.daum.android.mail.read.view.ReadContentView
import net.daum.android.mail.read.view.ReadHeaderView
import net.daum.android.mail.read.view.SimpleReplyView
import net.daum.android.mail.read.view.TooltipView
import net.daum.android.mail.search.view.SearchKeywordView
import profile.extract.ProfileExtractRequestModel
import android.view.LayoutInflater
import androidx.work.Data

/** Zero-argument function object; [kind] selects what [invoke] does with [target]. */
class ActionLambda(
    @JvmField val target: Any?,
    @JvmField val kind: Int
) : Lambda<Any?>(0), () -> Any? {

    /**
     * Each call recomputes from target, so a value such as the folder's open state or the flag
     * reflects the moment of the call.
     */
    override fun invoke(): Any? = when (kind) {
        15 -> (target as IMAPFolder).isOpen
        20 -> (target as ReadViewModel).message
        21 -> {
            val handler = target as ReadToolbarHandler
            // The reminder-delete confirmation appears only when the message has a reminder.
            // Otherwise the action runs at once.
            // The dialog is kept in the handler's dialog manager (MessageDialogHandler kind 9); OK
            // runs the action (ToolbarDialogClickListener's last kind).
            if (ReminderDao.INSTANCE.contains2(handler.viewModel.message)) {
                // In this branch invoke returns whatever the dialog helper returns; the other
                // branch yields Unit.
                showResourceConfirmDialogWithDefaults(handler.getHost(), R.string.dialog_title_delete_reminder,
                    R.string.dialog_message_delete_reminder, onShow = { MessageDialogHandler(handler, 9)(it) },
                    callback = ToolbarDialogClickListener(handler, 5))
            } else {
                handler.runWithMessage(MessageActionHandler(handler, 6))
                Unit
            }
        }
        // The flag is read once; later changes are not seen by this result.
        22 -> (target as AtomicBoolean).get()
        else -> { execute(); Unit }
    }

    /**
     * Returns nothing; every branch acts through side effects on its target or on shared app
     * objects.
     */
    fun execute() {
        when (kind) {
            4 -> {
                // The cast result is unused; it only makes the call fail fast when target is not a
                // MailApplication.
                target as MailApplication
                // When the flag is off, the StrictMode policies are left as they were.
                if (MailApplication.debugForceLog) {
                    Logger2.printLog(Log.INFO, "MailApplication", "[ui_test] setup strictMode")
                    // Disk reads and writes are permitted, so only the other detected thread
                    // violations are logged and shown in a dialog.
                    val threadPolicyBuilder = StrictMode.ThreadPolicy.Builder().detectAll().permitDiskReads().permitDiskWrites()
                    threadPolicyBuilder.penaltyLog()
                    threadPolicyBuilder.penaltyDialog()
                    StrictMode.setThreadPolicy(threadPolicyBuilder.build())
                    val vmPolicyBuilder = StrictMode.VmPolicy.Builder()
                    vmPolicyBuilder.detectActivityLeaks()
                    vmPolicyBuilder.detectLeakedClosableObjects()
                    vmPolicyBuilder.detectLeakedRegistrationObjects()
                    vmPolicyBuilder.detectLeakedSqlLiteObjects()
                    vmPolicyBuilder.detectFileUriExposure()
                    vmPolicyBuilder.detectContentUriWithoutPermission()
                    // Detectors are added by API level: non-SDK API usage needs API 28, the
                    // direct-boot and credential-protected checks need API 29.
                    val sdkInt = Build.VERSION.SDK_INT
                    if (sdkInt >= Build.VERSION_CODES.P) vmPolicyBuilder.detectNonSdkApiUsage()
                    if (sdkInt >= Build.VERSION_CODES.Q) vmPolicyBuilder.detectImplicitDirectBoot().detectCredentialProtectedWhileLocked()
                    // From API 28 each violation goes to ViolationLogger on the common pool; older
                    // devices only log it.
                    if (sdkInt >= Build.VERSION_CODES.P) vmPolicyBuilder.penaltyListener(ThreadPools.commonPool, ViolationLogger())
                    else vmPolicyBuilder.penaltyLog()
                    StrictMode.setVmPolicy(vmPolicyBuilder.build())
                }
            }
            5 -> (target as AddressIndexView).setStatus(0)
            // The log line is written before the Retrofit call is cancelled.
            6 -> { Logger2.printLog(Log.INFO, "CinnamonAPI", " [call search] cancel"); (target as retrofit2.Call<*>).cancel() }
            7 -> {
                val notifier = target as ToastNotifier
                // A toast already held by the notifier is shown again as is; message or duration
                // changes after it was built do not reach it.
                var toast = notifier.toast
                if (toast == null) {
                    var context = notifier.context
                    // With no context on the notifier, the application context is used.
                    if (context == null) {
                        context = MailUtils.getApplicationInstance().applicationContext
                    }
                    val sdkInt = Build.VERSION.SDK_INT
                    val message = notifier.message
                    val duration = notifier.duration
                    toast = run {
                        // The custom layout is tried only below API 30, and only while touch
                        // exploration is off (a screen reader gets the system toast).
                        if (sdkInt < Build.VERSION_CODES.R && !AccessibilityUtils.isTouchExplorationEnabled(context)) {
                            // Only whether this list is empty is used below, not which activities
                            // it holds.
                            val resumedActivities = ArrayList<Any?>()
                            for (activity in BaseActivity.activities) {
                                if (activity.state == ActivityState.RESUMED) {
                                    resumedActivities.add(activity)
                                }
                            }
                            // custom layout only while one of the app's screens is in front
                            if (resumedActivities.isNotEmpty()) {
                                // return@run makes this toast the block's value and skips the
                                // plain toast at the end.
                                return@run try {
                                    val layout = LayoutInflater.from(context).inflate(R.layout.mail_toast, null, false)
                                    val title = layout.findViewById<TextView>(R.id.title)
                                    if (title != null) {
                                        title.text = message
                                        // Font type 1 raises the title's top padding.
                                        if (EnvManager.getInstance().fontType == 1) {
                                            DisplayUtils.applyTextPadding(title)
                                        }
                                    }
                                    val customToast = Toast(AppContextWrapper(context))
                                    customToast.duration = duration
                                    customToast.view = layout
                                    customToast
                                } catch (e: Exception) {
                                    // Any failure while building the custom toast is logged, with
                                    // an empty text when the exception has no message, and a plain
                                    // text toast with the same message and duration is used.
                                    Logger2.error("MailToast", e.localizedMessage ?: "", e)
                                    Toast.makeText(AppContextWrapper(context), message, duration)
                                }
                            }
                        }
                        // This is reached on API 30 and above, while touch exploration is on,
                        // or when no activity is resumed.
                        Toast.makeText(AppContextWrapper(context), message, duration)
                    }
                }
                // Storing the toast lets the next call reuse it instead of building another.
                notifier.toast = toast
                toast?.show()
            }
            // Setting the Compose state to false triggers recomposition of anything reading it.
            8 -> (target as MutableState<Boolean>).value = false
            // Only logs that this folder's sync is skipped; nothing else happens.
            9 -> Logger2.verbose("[syncInternal] sync " + (target as SFolder).displayName + " is ignored")
            10 -> (target as TableViewManager).arrangeFragment(TableViewManager.currentOrientation())
            11 -> { val v = target as MailListView; v.viewModel.syncUpdate(v.fragment, v.fragment.folder, 0) }
            12 -> {
                val a = target as GoogleLoginActivity
                // The account list is refreshed first; sign-in starts only when an account is set,
                // using its email.
                a.refreshAccountList()
                val account = a.account
                if (account != null) a.startGoogleSignIn(account.email)
            }
            13 -> {
                Logger2.printLog(Log.INFO, "AcmeCreateLoginCallbackWrapper", "[mobile Login] fail startMailCreation canceled")
                val callback = (target as DuplicateLoginCheck).callback
                // With no callback set, the cancellation is only logged.
                callback?.onFailure(-11002, "mbox fail", "")
            }
            14 -> {
                // Each listener gets the message inside its own try, so one throwing listener does
                // not stop the rest; NotModifiedException is only logged briefly, and any other
                // Throwable, errors included, is written as a crash report.
                val listeners = EventBus.listeners
                val msg = target as Message
                for (listener in listeners) {
                    try { listener.onMessage(msg) } catch (e: Throwable) {
                        if (e is NotModifiedException) {
                            LogHelper.logWithPrefix("tryOrNull ", e.localizedMessage, "extension")
                        } else {
                            Logger2.writeCrashReport("extension", "tryOrNull m=[event] send global event error", e)
                        }
                    }
                }
            }
            16 -> {
                val iv = target as View
                val request = iv.getTag(R.id.profile_load_request) as? ProfileExtractRequestModel
                // Without a request in the tag, the initial is "?" and the email below is
                // "unknown".
                val initial: Any? = if (request != null) request.getInitial() else "?"
                val email = (iv.getTag(R.id.profile_load_request) as? ProfileExtractRequestModel)?.email ?: "unknown"
                (iv as? TextView)?.text = initial.toString()
                // The side-menu profile text reads as the profile label plus the initial; any
                // other view reads as the label, the email, then the button label, for example the
                // label, "unknown", then the button label when no request is tagged.
                iv.contentDescription = if (iv.id == R.id.side_menu_profile_text) MailUtils.getApplicationInstance().getString(R.string.accessibility_profile) + " " + initial
                else MailUtils.getApplicationInstance().getString(R.string.accessibility_profile) + " " + email + ", " + iv.context.getString(R.string.accessibility_button)
            }
            // Pager position 0 gives the start-of-list toast; any other position gives the
            // end-of-list toast.
            17 -> { val cb = target as ReadOnPageChangeCallback; val isFirst = cb.pager.currentItem == 0; MailHelper.makeToastFromResId(if (isFirst) R.string.read_pager_start_of_list else R.string.read_pager_end_of_list).showToast() }
            18 -> {
                val w = target as HttpDownloader
                // The flag is set before the stream is closed; a missing or cleared stream
                // reference closes nothing, and close errors are logged.
                w.flag = true
                try { w.streamRef?.get()?.close() } catch (e: Exception) { Logger2.error("Downloader", "download timeout io close exception", e) }
            }
            // Nothing happens when the request has no downloader.
            19 -> (target as ImapDownloadRequest).downloader?.cancel()
            23 -> { val av = target as ReadAttachmentView; av.showAttachments(av.showMode) }
            // The divider is made visible when the content layer is visible or the view model is
            // not ready; otherwise its visibility is left unchanged, not hidden.
            24 -> { val cv = target as ReadContentView; cv.viewModel.notifySentNoti(cv.fragment.isCurrentPage()); if (cv.readContentLayer.visibility == View.VISIBLE || !cv.viewModel.isReady()) cv.endDivider.visibility = View.VISIBLE }
            25 -> {
                val rh = target as ReadHeaderView
                // The dialog is shown only if it exists, the fragment is visible with an attached
                // activity, and that activity is not finishing; activity is read again and
                // null-checked because it can change between reads.
                if (rh.reminderDialog != null) {
                    val fragment = rh.fragment
                    if (fragment.isVisible && fragment.activity != null) {
                        val activity = fragment.activity
                        if (activity != null && !activity.isFinishing) {
                            try { rh.reminderDialog?.show() } catch (e: Exception) { Logger2.error("ReadHeaderView", "showReminderDialog", e) }
                        }
                    }
                }
            }
            26 -> (target as SimpleReplyView).readFragment.showToast(R.string.simple_reply_max_line_error)
            27 -> {
                val tv = target as TooltipView
                // Nothing is shown when the page is not current or the tooltip state is 1.
                if (!tv.fragment.isCurrentPage()) return
                if (tv.tooltipState == 1) return
                val act = tv.baseActivity
                val content = View.inflate(act, R.layout.reminder_tooltip, null)
                content.id = R.id.test_read_tooltip
                // A tap closes the tooltip for good, as the reminder event does.
                content.setOnClickListener { PreferenceUtils.putBoolean(act, "guideLayerReminderTooltip", true); tv.dismissTooltip() }
                // The popup is 253 dp wide and 107.5 dp high, anchored under the header view with
                // no offset, and does not close on outside touches.
                val pw = PopupWindow(content, DisplayUtils.dpToPxInt(act, 253), DisplayUtils.dpToPx(act, 107.5f))
                pw.animationStyle = R.style.TooltipAnimation
                pw.isOutsideTouchable = false
                pw.showAsDropDown(tv.headerView, 0, 0)
                tv.popupWindow = pw
                // The view itself is registered as the scroll listener, and state 4 is set only
                // after the popup is shown.
                tv.scrollView.viewTreeObserver.addOnScrollChangedListener(tv)
                tv.tooltipState = 4
            }
            28 -> (target as WebViewProgressProxy).onFinish(false)
            else -> {
                // Reached by every kind not matched above; target must then be a
                // SearchKeywordView.
                val sv = target as SearchKeywordView
                val workManager = WorkManager.getInstance(sv.activity)
                val viewModel = sv.viewModel
                // Unique name and tag are both derived from the account email, so each account has
                // at most one such periodic sync.
                val uniqueName = "interval_sync_" + viewModel.account.email
                val syncInterval = viewModel.account.settings.syncInterval
                // syncInterval is in seconds. WorkManager raises an interval below its 15-minute
                // minimum (900000 ms) to that minimum, for interval and flex alike, and logs it.
                val requestBuilder = PeriodicWorkRequest.Builder(AllSyncWorker::class.java, syncInterval.toLong(), TimeUnit.SECONDS)
                // For example, a syncInterval of 1800 seconds gives a 30-minute period, while 600
                // seconds is raised to 15 minutes.
                val taggedBuilder = requestBuilder.addTag("interval_sync_" + viewModel.account.email)
                val data = Data.Builder().putLong("key_account_id", viewModel.account.id).build()
                // KEEP leaves an existing work with this name in place and drops the new request,
                // so a changed interval does not replace a schedule already enqueued.
                val operation = workManager.enqueueUniquePeriodicWork(uniqueName, ExistingPeriodicWorkPolicy.KEEP, taggedBuilder.setInputData(data).build())
                val future = operation.result
                val state = operation.state
                // The future and the LiveData state are logged as objects; neither is awaited or
                // observed here.
                Logger2.printLog(Log.VERBOSE, "SearchKeywordView", "result:" + future + "-" + state)
            }
        }
    }
}
