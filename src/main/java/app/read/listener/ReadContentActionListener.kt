/*
 * Runs one of three read-screen actions on click, chosen by the constructor's action value: full
 * message download, allowing images for now, or always allowing images from the sender. The
 * download is an Rx Single whose stage callbacks are ReadContentEventHandler instances, so the
 * loading, reload and error UI live in that handler. Both image paths update the toggle-image
 * views and post an event on the view model's eventSubject.
 */
package app.read.listener

import android.content.ContentValues
import android.view.View
import account.login.ConsumerAdapter
import app.command.DownloadMessageCommand
import app.dao.MailDao
import app.folder.RxHelper
import app.mail.loader.ActionConsumer
import app.read2.EventType
import app.read2.ReadEvent
import app.result.TiaraAnalytics
import app.mail.util2.MailUtils
import app.ui.MailStringUtils
import mail.read.ReadViewModelHandler
import mail.sync4.MailHelper
import net.daum.android.mail.read.view.ReadContentView
import io.reactivex.Single

class ReadContentActionListener(private val contentView: ReadContentView, private val action: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (action) {
            0 -> {
                MailHelper.getTaskManager().sendEvent(contentView.fragment.activity, "메일_전체_다운로드")
                val viewModel = contentView.viewModel
                val context = viewModel.appContext
                val message = viewModel.message
                // The Single is only assembled here. Nothing runs until subscribeSingleWithLog
                // subscribes to the fully chained value.
                val download = Single.create(DownloadMessageCommand(2, context, message))
                    .compose(RxHelper.fromMailPoolScheduler<Any>())
                val fullDownload = download.doOnSuccess(ConsumerAdapter(20, ReadViewModelHandler(viewModel, 1)))
                // chain the view callbacks: reload, progress and error handling
                val withReload = fullDownload.doOnSuccess(ActionConsumer(11, ReadContentEventHandler(contentView, 2)))
                // Type 3 shows content loading on subscribe, and type 4 on error reaches that
                // handler's else branch, onExceptionOnFullDownload.
                val withProgress = withReload.doOnSubscribe(ActionConsumer(12, ReadContentEventHandler(contentView, 3)))
                val prepared = withProgress.doOnError(ActionConsumer(13, ReadContentEventHandler(contentView, 4)))
                MailUtils.subscribeSingleWithLog(prepared, "full download")
            }
            1 -> {
                MailHelper.getTaskManager().trackContextEvent(contentView.viewContext, "이미지_임시_허용")
                val viewModel = contentView.viewModel
                // The flag is set before the refresh event is posted, so anything reacting to the
                // event already sees images allowed.
                viewModel.threadHelper.temporaryAllowed = true
                viewModel.eventSubject.onNext(ReadEvent(EventType.EVENT_WEBVIEW_REFRESH_CAUSED_BY_ALLOW_IMAGE))
                contentView.toggleImageLayer.visibility = View.VISIBLE
                contentView.attachmentDivider.visibility = View.VISIBLE
                contentView.toggleImageButton.visibility = View.GONE
                contentView.toggleImageAddressButton.visibility = View.VISIBLE
            }
            else -> {
                MailHelper.getTaskManager().sendContextEvent(contentView.viewContext, "이메일_이미지_허용", null)
                contentView.toggleImageLayer.visibility = View.GONE
                contentView.toggleImageButton.visibility = View.GONE
                contentView.toggleImageAddressButton.visibility = View.GONE
                contentView.attachmentDivider.visibility = View.GONE
                val viewModel = contentView.viewModel
                val context = viewModel.appContext
                val message = viewModel.message
                val mailDao = MailDao.instance
                val accountId = message.accountId
                val address = MailStringUtils.getFirstAddress(message.from)
                val database = mailDao.getWritableDatabase(context)
                // The row pairs the account id with the sender's first address. This
                // keeps the permission per account.
                val values = ContentValues()
                values.put("account_id", accountId)
                values.put("address", address)
                mailDao.insert(database, "ALLOW_IMAGE", values)
                // The configuration-changed event is posted after the insert, so a handler that
                // rereads the allow state finds the new row.
                viewModel.eventSubject.onNext(ReadEvent(EventType.EVENT_CONFIGURATION_CHANGED))
            }
        }
    }
}
