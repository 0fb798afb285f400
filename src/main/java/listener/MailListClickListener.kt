/*
 * Handles taps on mail list rows, with mode choosing between a normal tap, a selection toggle, or
 * an action button whose effect depends on the row's message in view.tag. A normal tap toggles
 * selection while the list is in its selection mode. Otherwise, a draft has all its attachments
 * downloaded and then reopens in the write screen. A sent-notification row without a mail id shows
 * a snackbar, and any other row logs analytics and opens the reader from a bundle built off the
 * click handler. Action taps cancel a sent notification or, after confirmation, a reserved send.
 */
package listener

import android.util.Log
import android.content.DialogInterface
import android.view.View
import app.dao.MessageDao
import app.download.AttachmentDownloader
import app.folder.AppExecutor
import app.folder.AppUtils
import app.folder.FolderTypes
import app.folder.RxHelper
import app.mail.sync2.MailListActivityCallback
import app.result.TiaraAnalytics
import app.ui.Logger2
import app.update.EnvManager
import download.DownloadRequest
import download.ForwardingDownloadListener
import io.reactivex.Completable
import mail.sync4.MailHelper
import dialog.showResourceConfirmDialogWithDefaults
import net.daum.android.mail.MailApplication
import net.daum.android.mail.R
import net.daum.android.mail.legacy.model.SMessage
import net.daum.android.mail.legacy.model.daum.DaumSentNotiMessage
import net.daum.android.mail.legacy.model.folder.DraftsFolder
import net.daum.android.mail.legacy.model.folder.daum.DaumSentNotiFolder
import net.daum.android.mail.list.MailListActivity
import net.daum.android.mail.list.view.MailListView

/**
 * For modes 0 and 2, view.tag must hold the row's SMessage; the casts below rely on it.
 */
class MailListClickListener(val listView: MailListView, val mode: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (this.mode) {
            0 -> {
                // While isCurrentListMode() is true, a tap only toggles selection and never opens
                // the message.
                if (this@MailListClickListener.listView.viewModel.isCurrentListMode()) {
                    this@MailListClickListener.listView.toggleSelection(view)
                    return
                }
                with(this@MailListClickListener.listView.fragment) {
                    // 임시보관함인 경우 첨부파일을 다운로드한다
                    if (folder is DraftsFolder) {
                        // Drafts log the read event with only the folder key; other folders also
                        // send the ad and attachment flags below.
                        TiaraAnalytics.shared.value.sendEvent(activity, "목록_메일_읽기", mapOf("폴더ID" to FolderTypes.getFolderKey(folder)))
                        val message = view.tag as SMessage
                        val downloadManager = AttachmentDownloader.instance
                        val context = this@MailListClickListener.listView.appContext
                        val attachments = MessageDao.instance.getAttachments(context, message)
                        // Each attachment is fetched in the background; its Completable ends with
                        // the download (an error fails it).
                        val downloadObservables = attachments.map { attachment ->
                            Completable.create { emitter ->
                                downloadManager.silentDownloadAttachment(attachment, object : ForwardingDownloadListener() {
                                    override fun onError(request: DownloadRequest, exception: Exception) {
                                        // tryOnError keeps an error that arrives after disposal
                                        // from reaching RxJava's global error handler.
                                        emitter.tryOnError(exception)
                                    }

                                    override fun onComplete(request: DownloadRequest) {
                                        emitter.onComplete()
                                    }
                                })
                            }
                        }
                        // The draft opens in the write screen once every attachment is downloaded,
                        // with the status message shown meanwhile. Errors go to the setAdapter
                        // logger.
                        RxHelper.zipAll(downloadObservables)
                            .toSingleDefault(message)
                            .compose(
                                RxHelper.showMessage<SMessage>(
                                    this@MailListClickListener.listView.baseActivity,
                                    this@MailListClickListener.listView.getStringById(R.string.write_status_download_attach)
                                )
                            )
                            .subscribe({
                                // The message captured at tap time is reopened, not a reloaded
                                // copy.
                                AppUtils.openRewriteMessage(this@MailListClickListener.listView.baseActivity, message)
                            }, { ErrorHandler.setAdapterErrorLogger(it) })
                        // The draft path ends here, so drafts never reach the reader.
                        return
                    }

                    // 수신확인 메일에 메일ID가 없으면 오류 메시지를 보여준다
                    if (folder is DaumSentNotiFolder) {
                        // Every row in this folder is assumed to be a DaumSentNotiMessage.
                        val mailId = (view.tag as DaumSentNotiMessage).mailId
                        // A null or empty id stops the tap with a snackbar and no analytics event.
                        if (mailId.isNullOrEmpty()) {
                            createSnackbar(
                                this@MailListClickListener.listView.getStringById(R.string.list_sent_noti_error_no_message), null, 0, null
                            )?.show()
                            return
                        }
                    }

                    // init log
                    val message = view.tag as SMessage
                    // The ad and attachment values are sent as strings, e.g. "true" when
                    // attachmentCount is 3.
                    TiaraAnalytics.shared.value.sendEvent(activity, "목록_메일_읽기",
                        mapOf("폴더ID" to FolderTypes.getFolderKey(folder),
                            "광고메일" to "${message.isADSubject}",
                            "첨부_여부" to "${message.attachmentCount > 0}")
                    )

                    // start pager
                    val listHost = getListHost()
                    // Without a list host the analytics event is still sent, but nothing opens.
                    if (listHost != null) {
                        val currentFolder = folder
                        // toList copies the current messages, so later list changes do not reach
                        // the background work.
                        val messageList = this@MailListClickListener.listView.viewModel.messageList.toList()
                        // The host is assumed to be a MailListActivity; any other host makes this
                        // cast throw.
                        val mailListActivity = listHost as MailListActivity
                        // priority 2: verbose
                        Logger2.printLog(Log.VERBOSE, "MailListActivity", "[monitor] selected")
                        // The read extras (the tapped message among the listed ones) are built on
                        // AppExecutor rather than inside the click handler; the read screen opens
                        // on the main thread.
                        AppExecutor.execute {
                            // The bundle arrives through a callback and is forwarded to the main
                            // thread, where MailListActivityCallback with kind 1 opens the read
                            // screen.
                            MailHelper.messageBundle(currentFolder, message, messageList, EnvManager.getInstance().isThreadView()) { bundle ->
                                AppExecutor.runOnMain { MailListActivityCallback(mailListActivity, 1).invoke(bundle) }
                            }
                        }
                    }
                }
            }
            // Mode 1 always toggles selection, whatever the list mode.
            1 -> this@MailListClickListener.listView.toggleSelection(view)
            else -> when {
                // Sent-notification rows are tested first and go to cancelSent as a one-element
                // list; DaumSentNotiMessage is a subtype of SMessage, so the next branch's cast
                // would also accept it.
                view.tag is DaumSentNotiMessage -> {
                    // 발송 취소
                    this@MailListClickListener.listView.actionHelper
                        .cancelSent(arrayListOf<SMessage>(view.tag as DaumSentNotiMessage))
                }
                (view.tag as SMessage).isReserveMailWait -> {
                    // 발송예약 취소
                    val actionHelper = this@MailListClickListener.listView.actionHelper
                    val message = view.tag as SMessage
                    val account = this@MailListClickListener.listView.account
                    // The positive button cancels the reservation for the list's account; any
                    // other button only clears the selection.
                    showResourceConfirmDialogWithDefaults(
                        actionHelper.activity,
                        R.string.dialog_title_cancel_reserve,
                        R.string.dialog_message_cancel_reserve,
                        callback = { _, which ->
                            if (which == DialogInterface.BUTTON_POSITIVE) actionHelper.cancelReserveMail(account, message)
                            else actionHelper.clearSelection()
                        }
                    )
                }
                else -> {
                    // When debugForceLog is on, require throws IllegalArgumentException; otherwise
                    // the action is only logged at debug level.
                    require(!MailApplication.debugForceLog) { "not support action" }
                    Logger2.debug("MailListView", "not support action")
                }
            }
        }
    }
}
