/*
 * Runs one small action against the object it holds, choosing the branch by the integer type and
 * casting the target to what that branch needs. The actions span settings screens, sync, login,
 * mail list start-up, playback, the splash video and the compose screen. No branch passes data to
 * another. Several work on shared singletons instead: AppUtils.sharedLock and sessionCounter,
 * AppInfo.appInfo, EnvManager and LoginInterface.loginHelper. The target and type are fixed at
 * construction, so one instance can be run again and repeats the same action on the same object.
 */
package app.mail.ui2

import android.content.Context
import android.media.MediaPlayer
import android.os.Process
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import app.actionbar.DispatchTextWatcher
import dialog.CustomDialogBuilder
import dialog.DialogClickListener
import dialog.showResourceConfirmDialog
import app.folder.AppUtils
import app.folder.MultiCallback
import app.folder.NoticeInfoCallback
import app.folder.RxHelper
import app.holder.AttachmentAdapter
import app.mail.compose.AttachmentUseCase
import app.mail.sync2.MailListActionHandler
import app.mail.sync2.MailListUtils
import app.mail.util.MailUtils
import app.mail2.SwipeActionCallback
import app.playback.CompletionDispatcher
import app.read.load.TimeoutController
import app.reminder.TickThread
import app.result.TiaraAnalytics
import app.setting.ui.SettingLambda
import app.setting.ui.SettingsItemAdapter
import app.state.MailContentWebViewManager
import app.sync.SyncObservable
import app.sync2.TaskBarrier
import app.ui.Logger2
import app.update.EnvManager
import account.login.GoogleLoginClickListener
import com.bumptech.glide.Glide
import connection.Pop3Connection
import download.DownloadRequest
import android.graphics.Bitmap
import app.functional.FunctionConsumer
import app.mail.util2.MailUtils as MailUtils2
import io.reactivex.Single
import java.io.IOException
import java.util.concurrent.BrokenBarrierException
import login.LoginInterface
import net.daum.android.mail.R
import net.daum.android.mail.command.cinnamon.model.appInfo.AppInfo
import net.daum.android.mail.command.cinnamon.model.appInfo.NoticeLayerInfo
import net.daum.android.mail.command.cinnamon.model.appInfo.UpdateLayerInfo
import net.daum.android.mail.legacy.appwidget.configActivity.MailWidgetListConfigActivity
import net.daum.android.mail.legacy.model.Account
import net.daum.android.mail.legacy.setting.activity.QuotaActivity
import net.daum.android.mail.legacy.setting.activity.SignActivity
import net.daum.android.mail.list.MailListActivity
import net.daum.android.mail.logger.test.TestActivity
import net.daum.android.mail.login.account.setting.GoogleLoginActivity
import net.daum.android.mail.starting.SplashActivity
import net.daum.android.mail.write.WriteActivity
import net.daum.android.mail.write.view.WriteAttachView
import net.daum.android.mail.write.view.WriteSenderView
import android.view.LayoutInflater

/**
 * Runs one action chosen by type. Each branch casts target to its own type, so a mismatched pair
 * throws ClassCastException. Types 0 to 26 have branches, and any other value falls to the
 * WriteSenderView branch (types 7 and 18, which only library code creates, are in
 * ActionRunnableInternals; types 2 and 24, older app code nothing creates, in ActionRunnableBranches).
 */
class ActionRunnable(val target: Any?, val type: Int) : Runnable {
    /**
     * Each branch runs on its own, with no fall-through. The only early return is the
     * destroyed-activity check in type 23.
     */
    override fun run() {
        when(type){
            0-> {
                // The sender screen's list reloads its paging data; a null session makes this a
                // no-op.
                (target as PagingViewModel).session?.refresh()
            }
            1 -> {
                // Type 1 sets the preview layer's height to the softkey dimension. It reads the
                // current layout params, edits the height and writes them back.
                val activity = target as MailWidgetListConfigActivity
                val binding = activity.binding
                val outrect = binding.previewLayer
                val layoutParams = outrect.getLayoutParams()
                layoutParams.height  = activity.resources.getDimensionPixelSize(R.dimen.widget_config_preview_layer_height_softkey)
                // Writing the params back asks for a new layout; changing the height field alone
                // would not redraw the layer.
                outrect.setLayoutParams(layoutParams)

            }
            3 -> {
                    val activity = (target as QuotaActivity)
                    // While a dialog is already showing, the whole branch does nothing, so
                    // repeated runs cannot stack confirmation dialogs.
                    if (activity.currentDialog?.isShowing != true) {
                        // Collects the ids of accounts whose checkbox in quotaItems is checked, in
                        // itemList order. Accounts with no checkbox entry are skipped. Example:
                        // three accounts with the first and third checked give two ids and the
                        // dialog. None checked gives the snackbar.
                        val toDeleteGroupIdList: MutableList<Long> = ArrayList<Long>()
                        for (account in activity.itemList as List<Account>) {
                            if (activity.quotaItems!!.get(account) != null && (activity.quotaItems.get(account) as AppCompatCheckBox).isChecked()) {
                                val checkbox =
                                    activity.quotaItems.get(account) as AppCompatCheckBox?
                                if (checkbox != null && checkbox.isChecked()) {
                                    toDeleteGroupIdList.add(account.id)
                                    Logger2.printLog(
                                        Log.DEBUG,
                                        "QuotaActivity",
                                        "added:" + account.displayName
                                    )
                                }
                            }
                        }
                        if (toDeleteGroupIdList.size > 0) {
                            // The id list is a snapshot taken now. It goes only to the last
                            // listener, built with the activity and kind 10, so checkbox changes
                            // made while the dialog is open are not in it.
                            showResourceConfirmDialog(
                                activity,
                                R.string.setting_optimize_data_delete_title,
                                R.string.setting_optimize_data_delete_message,
                                null,
                                SettingLambda(0),
                                addressbook.selection.DialogClickListener(10, activity, toDeleteGroupIdList)
                            )
                        } else {
                            // With nothing checked, no dialog opens; only the snackbar appears.
                            activity.showConfirmSnackbar(activity.getString(R.string.setting_select_account_none))
                        }
                    }

            }
            // Type 4 flips the checkbox's state, which also fires any checked-change listener set
            // on it.
            4 -> {
                (target as AppCompatCheckBox).toggle()
            }

            5 -> {
                    val activity = target as SignActivity
                    // Type 5 scrolls the signature screen back to the top.
                    activity.scrollView.scrollTo(0, 0)
            }

            6 -> {
                val adapter = target as SettingsItemAdapter
                val context = adapter.context
                val builder = CustomDialogBuilder(context)
                // Type 6 builds a folder-name dialog prefilled with EnvManager's current relative
                // sub-path. Its text watcher (kind 5) and cancel listener (kind 6) are both bound
                // to this adapter.
                builder.setTitle(R.string.setting_data_download_relative_path)
                builder.checked = true
                builder.setRightButtonText(R.string.dialog_button_ok)
                builder.setLeftButtonText(R.string.cancel)
                builder.textWatcher = DispatchTextWatcher(adapter,5)
                builder.cancelClickListener = DialogClickListener(adapter,6)

                // Building and showing the dialog share one try. If either throws, the exception
                // is only logged, no dialog appears and the stored path stays as it was.
                try {
                    val dialog = builder.createFolderDialog(
                        null,
                        context.getString(R.string.setting_data_download_relative_path),
                        EnvManager.getInstance().relativeSubPath
                    )
                    dialog.show()
                } catch (ignore: java.lang.Exception) {
                    Logger2.error(
                        "ManageAppSettingAdapter",
                        "setting_data_download_relative_path",
                        ignore
                    )
                }
            }

            8->{
                    val observable = target as  SyncObservable
                    val account = observable.account
                    // Type 8 updates the widget and badge only when the observable has an account.
                    // With a null account nothing happens, not even the log line.
                    if (account != null) {
                        Logger2.printLog(
                            Log.INFO,
                            "SyncObservable",
                            "updateCount account:" + Logger2.maskEmail(account.email)
                        )
                        AppUtils.updateWidgetAndBadge(account)
                    }
            }

            9 ->{
                    val taskBarrier = target as  TaskBarrier
                    try {
                        // The waiting count is read and logged before this thread calls await, so
                        // it does not include this thread.
                        Logger2.printLog(
                            Log.VERBOSE,
                            "CombinedSyncBarrier",
                            "CombinedSyncBarrier:" + taskBarrier.numberWaiting
                        )
                        // An interrupt only prints its stack trace, and a broken barrier is only
                        // logged; in both cases the run then ends normally.
                        taskBarrier.await()
                    } catch (e: InterruptedException) {
                        e.printStackTrace()
                    } catch (e: BrokenBarrierException) {
                        Logger2.error("CombinedSyncBarrier", "setEnd", e)
                    }

            }

            10-> {
                val activity = target as  MailListActivity
                // Type 10 first checks background restriction, then acts on the app info. If
                // shutdown is flagged, the process kills itself at once and nothing after that
                // line runs.
                MailListUtils.checkBackgroundRestriction(activity)
                val appInfo = AppInfo.appInfo
                if (appInfo.isNeedShutdown) {
                    Logger2.debug("MailListUtils", "[appInfo] shutdown")
                    Process.killProcess(Process.myPid())
                } else {
                    // Notice notifications are handled only when at least one account exists; the
                    // update, notice and promotion layers below are checked either way.
                    if (MailUtils.getAccountManager().hasAccounts()) {
                        Logger2.printLog(Log.DEBUG, "MailListUtils", "[appInfo] checkCampaignList()")
                        val noticeNotificationInfoList = appInfo.noticeNotificationInfoList
                        val sharedLock = AppUtils.sharedLock
                        // The shared holder is emptied before this run adds its icon loads, so it
                        // afterwards holds only the disposables from this run.
                        sharedLock.clear()
                        if (noticeNotificationInfoList != null) {
                            for (noticeNotificationInfo in noticeNotificationInfoList) {
                                if (noticeNotificationInfo.available()) {
                                    // A notice with a null or empty icon is shown at once with no
                                    // bitmap. Each call takes sessionCounter's current value and
                                    // then raises it by one: with the counter at 3, this notice
                                    // gets 3 and the next one 4.
                                    if (noticeNotificationInfo.icon == null || noticeNotificationInfo.icon.length == 0) {
                                        AppUtils.showNoticeNotification(
                                            noticeNotificationInfo,
                                            null,
                                            AppUtils.sessionCounter++
                                        )
                                    } else {
                                        // Otherwise Glide loads the icon as a 40 by 40 bitmap with
                                        // a 5000 ms timeout. The returned future is wrapped in a
                                        // Single, and RxHelper's mail-pool transformer decides the
                                        // threads it runs on.
                                        val futureTarget = Glide.with(
                                                MailUtils.getApplicationInstance().applicationContext
                                            )
                                            .asBitmap()
                                            .load(noticeNotificationInfo.icon).timeout(5000)
                                            .submit(40,40)
                                        val single = Single.fromFuture(futureTarget).compose(RxHelper.fromMailPoolScheduler<Bitmap>())
                                        val onError = NoticeInfoCallback(noticeNotificationInfo, 0)
                                        val onSuccess = NoticeInfoCallback(noticeNotificationInfo, 1)
                                        // On success the bitmap goes to NoticeInfoCallback kind 1;
                                        // on error, kind 0. The disposable is kept in sharedLock
                                        // so the next run's clear reaches it.
                                        val disposable = single.subscribe(FunctionConsumer(onSuccess), FunctionConsumer(onError))
                                        sharedLock.add(disposable)
                                    }
                                } else {
                                    Logger2.info("[appinfo][noticeNotification] already shown or unavailable $noticeNotificationInfo")
                                }
                            }
                        }
                    }
                    // In maintenance mode only a log line is written and no update, notice or
                    // promotion layer is shown.
                    if (appInfo.maintenance.enable) {
                        Logger2.printLog(Log.DEBUG, "MailListUtils", "[appInfo] 장애 상황 no popup ")
                    } else {
                        // The layers are tried in order: update layer first, the notice layer only
                        // if the update layer was not shown, then promotion.
                        var itemFlag = UpdateLayerInfo.showUpdateLayerIfNeed(AppInfo.appInfo) { MailListActionHandler(activity, 1)(it) as Boolean }
                        if (!itemFlag) {
                            itemFlag = NoticeLayerInfo.showNoticeLayerIfNeed(AppInfo.appInfo) { MailListActionHandler(activity, 0)(it) as Boolean }
                        }
                        // The promotion check runs only inside this log call's argument, and only
                        // when neither layer was shown. Removing or changing the log line would
                        // drop the check.
                        Logger2.printLog(
                            Log.DEBUG,
                            "MailListUtils",
                            "[appInfo] check appInfo consumed:" + if (!itemFlag) appInfo.promotionLayerInfo.checkPromotion(
                                activity
                            ) else itemFlag
                        )
                    }
                }
            }

            11->{
                val adapter = target as AttachmentAdapter
                // Type 11 refreshes the attachment list only while its activity is neither
                // destroyed nor finishing; otherwise nothing changes.
                if (!adapter.activity.isDestroyed() && !adapter.activity.isFinishing()) {
                    adapter.notifyDataSetChanged()
                }
            }

            12->{
                    val swipeActionCallback = target as  SwipeActionCallback
                    // Type 12 clears the swipe callback's running flag.
                    swipeActionCallback.swipeHistoryRunning = false
            }

            13->{
                        // The cast only asserts the target's type. The shared
                        // LoginInterface.loginHelper cancels its running token refresh.
                        target as LoginInterface
                        LoginInterface.loginHelper.completeRefresh()
            }

            14->{
                // Type 14 needs the MultiCallback's payload to be a TestActivity; any other
                // payload throws ClassCastException here.
                val activity = (target as MultiCallback).payload as TestActivity
                activity.refreshTestState()
            }

            15->{
                val tiaraAnalytics = target as  TiaraAnalytics
                // Type 15 flushes the analytics tracker.
                tiaraAnalytics.getTracker().flush()
            }

            16->{
                val googleLoginActivity = target as  GoogleLoginActivity
                // Type 16 rebuilds both account layouts. Each is cleared first, then gets either a
                // single empty-state row or one row per email, so repeated runs never duplicate
                // rows.
                googleLoginActivity.binding.layoutConnectedAccount.removeAllViews()
                val availableAccounts = googleLoginActivity.availableAccountViews
                if (availableAccounts.isEmpty()) {
                    // Inflating with the parent but without attaching gives the row the parent's
                    // layout params; addView then attaches it exactly once.
                    val view: View = LayoutInflater.from(googleLoginActivity).inflate(R.layout.google_account_item_empty_view, googleLoginActivity.binding.layoutConnectedAccount, false)
                    (view.findViewById<View>(R.id.google_account_empty_view_item_name) as TextView).setText(
                        R.string.account_google_no_connected_account
                    )
                    googleLoginActivity.binding.layoutConnectedAccount.addView(view)
                } else {
                    for (email in availableAccounts) {
                        // Rows in layoutConnectedAccount get the flag true and no click listener.
                        googleLoginActivity.addAccountView(
                            googleLoginActivity.binding.layoutConnectedAccount,
                            email,
                            true,
                            null
                        )
                    }
                }
                googleLoginActivity.binding.layoutAvailableAccount.removeAllViews()

                val connectedAccounts = googleLoginActivity.connectedAccountViews
                if (connectedAccounts.isEmpty()) {
                    val view: View = LayoutInflater.from(googleLoginActivity).inflate(R.layout.google_account_item_empty_view, googleLoginActivity.binding.layoutAvailableAccount, false)
                    (view.findViewById<View>(R.id.google_account_empty_view_item_name) as TextView).setText(
                        R.string.account_google_no_available_account
                    )
                    googleLoginActivity.binding.layoutAvailableAccount.addView(view)
                } else {
                    for (email in connectedAccounts) {
                        // Rows in layoutAvailableAccount get the flag false and a
                        // GoogleLoginClickListener of kind 1.
                        googleLoginActivity.addAccountView(
                            googleLoginActivity.binding.layoutAvailableAccount,
                            email,
                            false,
                            GoogleLoginClickListener(googleLoginActivity,1)
                        )
                    }
                }
            }

            17->{
                val pop3Connection =  target as Pop3Connection
                // Type 17 releases the POP3 connection's client.
                pop3Connection.client.release()
            }

            19->{
                val request = target as DownloadRequest
                // Type 19 reports a timeout to the download request.
                request.onTimeout()
            }

            20->{
                val tickThread = target as TickThread
                // Type 20 forwards the tick to the dialog as a click on the thread's anchor view.
                tickThread.dialog.onClick(tickThread.anchorView)
            }

            21->{
                 val timeoutController = target as TimeoutController
                 // Type 21 logs the view model's key, then finishes the presenter with true.
                 Logger2.printLog(
                        Log.INFO,
                        "BaseView",
                        "[webView/progress] " + timeoutController.viewModel.getKey() + " 100% timeout"
                )
                timeoutController.timeoutCallback.presenter.onFinish(true)
            }

            22->{
                     val manager = target as MailContentWebViewManager
                     val disposable = manager.subscription
                     // Type 22 closes any earlier subscription before storing the new one, so each
                     // manager keeps at most one pending show.
                     if (disposable != null) {
                         MailUtils2.closeIfOpen(disposable)
                     }
                     manager.subscription =
                         MailUtils2.subscribeCompletableDisposable(
                             manager.show("", false),
                             "asyncLastShow"
                         )
            }

            23-> {
                    val activity = target as  SplashActivity
                    // Type 23 leaves run at once for a destroyed activity, before any player or
                    // descriptor is touched.
                    if (activity.isDestroyed) return
                    val descriptor = activity.getResources().openRawResourceFd(R.raw.splash_final_android) // R.raw 에 넣은 동영상 파일명을 써주면됨.
                    try {
                        // Any earlier player is released before the new one is created, so only
                        // one player holds the video surface.
                        activity.mediaPlayer?.release()
                        activity.mediaPlayer = MediaPlayer()
                        activity.mediaPlayer?.setDataSource(descriptor)
                        activity.mediaPlayer?.setDisplay(activity.videoHolder)
                        activity.mediaPlayer?.prepareAsync()
                        activity.mediaPlayer?.setOnPreparedListener(activity)
                        activity.mediaPlayer?.setOnCompletionListener(CompletionDispatcher(activity,1))
                    }
                    catch (e: Exception) { activity.mediaPlayer?.release(); activity.mediaPlayer = null; activity.finish() }
                    finally {
                        // The descriptor is closed on every path, failures included. Closing it
                        // after setDataSource has returned does not stop playback.
                        if (descriptor != null) try {
                            descriptor.close();
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }
                    }
                    // The logo is made visible even after a setup failure, when the activity is
                    // already finishing.
                    activity.logoView.visibility = View.VISIBLE
            }

            24->{
                // The sticker packs have loaded: the panel's progress overlay goes.
                (target as net.daum.android.sticker.view.StickerView).contentLayout.visibility = View.GONE
            }

            25->{
                val writeActivity = target as WriteActivity
                // Type 25 hides the soft keyboard on the compose screen.
                writeActivity.hideKeyboard()
            }

            26->{
                val writeAttachLayout = target as WriteAttachView
                // Type 26 shows a warning snackbar naming the maximum attachment count, passed
                // into the message as a string.
                writeAttachLayout.activity.showWarnSnackbar(
                    writeAttachLayout.activity.getString(
                        R.string.write_attach_file_number_limit,
                        AttachmentUseCase.MAX_ATTACHMENT_COUNT.toString()
                    )
                , null, null)
            }

            else->{
                val writeSenderLayout = target as WriteSenderView
                writeSenderLayout.senderChangeScrollView.visibility = View.GONE
            }
        }
    }
}
