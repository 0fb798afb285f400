/*
 * Sends, saves or reserves a mail through the Cinnamon API. execute turns the compose entity's
 * attachments into CinnamonSendAttachment entries, uploading picked files first and pointing
 * forwarded ones at existing paths. It then builds a CinnamonSendParam and chooses the API call
 * from the holder's send status. After a full or partial send, postSend flags the mails named by
 * the compose command as answered, stores the recipients as contacts and recent addresses, and
 * syncs the sent folder. cancel acts through the shared cancelled flag and through the weak
 * reference to the uploader that execute stored last.
 */
package app.send

import android.util.Log
import android.content.Context

import account.AccountManager2
import app.download4.ActionLambda
import app.write.address.MailSendUtils
import app.write.address.RecipientType
import mail.attachment.AttachUiType
import cinnamon.api.CinnamonClient
import cinnamon.api.CinnamonMailApi
import cinnamon.api.CinnamonSendCall
import net.daum.android.mail.command.cinnamon.api.CinnamonAPI
import unnamed.CommonUtils
import app.mail.compose.ReplyHolder
import mail.util.MailUtils
import app.ui.LogHelper
import app.dao.MailDao
import app.dao.MessageDao
import app.ui.model.NotModifiedException
import app.folder.AppUtils
import app.mail.display.FeatureFlags
import app.sidemenu.MultiActionLambda
import upload.MultiPartUploader
import upload.UploadResponse
import app.view.animation.urlEncode
import app.ui.FileUtils
import mail.attachment.AttachmentItemCreator
import app.ui.Logger2
import app.accounts.SendMailProgressReporter

import java.lang.ref.WeakReference
import java.text.Normalizer
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlin.NoWhenBranchMatchedException
import kotlin.concurrent.thread
import kotlin.math.floor

import net.daum.android.mail.command.cinnamon.model.address.CinnamonSendRspAddress
import net.daum.android.mail.command.cinnamon.model.mail.CinnamonModifyParam
import net.daum.android.mail.command.cinnamon.model.send.CinnamonDraftOrSaveToMeResult
import net.daum.android.mail.command.cinnamon.model.send.CinnamonReserveResult
import net.daum.android.mail.command.cinnamon.model.send.CinnamonSendAddress
import net.daum.android.mail.command.cinnamon.model.send.CinnamonSendAttachment
import net.daum.android.mail.command.cinnamon.model.send.CinnamonSendParam
import net.daum.android.mail.command.cinnamon.model.send.CinnamonSendResult
import net.daum.android.mail.command.cinnamon.model.send.CinnamonSendResultV3
import net.daum.android.mail.command.cinnamon.model.send.ICinnamonSendResult
import net.daum.android.mail.command.cinnamon.model.send.SendOptionalData
import net.daum.android.mail.command.cinnamon.model.send.SentResult
import net.daum.android.mail.command.cinnamon.model.send.UploadRequestInfo
import net.daum.android.mail.legacy.model.Account
import net.daum.android.mail.legacy.model.WriteEntity
import net.daum.android.mail.legacy.model.folder.daum.DaumSentFolder
import net.daum.android.mail.write.model.AttachmentItem

/**
 * Each instance creates one composerId and passes it to every upload request and to the send
 * parameters, so the uploads and the final call of one instance carry the same id.
 */
internal class CinnamonSender(context: Context, account: Account, entity: WriteEntity) : SendCommand(context, account, entity) {
    // first 10 digits of the current time followed by a random 5-digit number
    private val composerId = "${System.currentTimeMillis().toString().substring(0, 10)}${(floor(Math.random() * 90000) + 10000).toInt()}"
    /**
     * attachmentResolver supplies the entity use case and reply body that execute reads, and its
     * reference field holds the uploader that cancel stops.
     */
    private val attachmentResolver = ReplyHolder(entityHolder)

    /**
     * Returns the API result, or null when the call gave none. Errors reported by the result are
     * thrown only after any postSend has run, so a returned value means no error was raised.
     */
    override fun execute(callback: SendMailProgressReporter): ICinnamonSendResult? {
        callback.worker.notiManager.showNotification(3)
        val fileUseCaseImpl = attachmentResolver.entityUseCase
        // When the use case has no account, the mail is sent with no attachments. Each item of a
        // handled type yields at most one entry, and a null from its branch drops that item.
        val attachments: List<CinnamonSendAttachment> = fileUseCaseImpl.account?.let { account ->
            fileUseCaseImpl.entity.attachFiles.toList().mapIndexedNotNull { index, attachmentItem ->
                when (attachmentItem.type) {
                    AttachUiType.ATTACH_UI_TYPE_PICK -> {
                        val requestInfo = UploadRequestInfo(index, composerId, attachmentItem)
                        val uploadResponse = fileUseCaseImpl.account?.let { account ->
                            // up to two attempts, one second apart; the last failure is rethrown
                            var retry = 2
                            var res: Throwable? = null
                            var response: UploadResponse? = null
                            // Trace: with retry 2, the first pass has remaining 1 and uploads; on
                            // failure it sleeps and retry becomes 1. The second pass has remaining
                            // 0, logs the earlier error and uploads again. retry then becomes 0
                            // and the third pass exits; a success instead exits at the next check.
                            while (true) {
                                val remaining = retry - 1
                                if (retry <= 0 || response != null) {
                                    break
                                }
                                // Only the second pass gets here, and it logs the message of the
                                // previous attempt's failure.
                                if (remaining < 1) {
                                    Logger2.debug("extension", "tryAgainOrNull retry $remaining exception:${res?.localizedMessage}")
                                }
                                try {
                                    val attachIndex = requestInfo.attachIndex
                                    val attachItem = requestInfo.attachmentItem
                                    Logger2.printLog(Log.DEBUG, "CinnamonAttachmentResolver", "[send/cinnamon] upload $attachIndex attachmentItem=$attachItem")
                                    val uploader = MultiPartUploader(CinnamonAPI.Send.uploadUrl(account, requestInfo)!!)
                                    // Each attempt replaces the weak reference, so cancel reaches
                                    // the newest uploader without the reference keeping that
                                    // uploader alive.
                                    attachmentResolver.reference = WeakReference(uploader)
                                    response = uploader.upload(requestInfo) { current, total -> callback.onUploadProgress(current, total) }
                                    // A success clears the earlier failure so it is not rethrown
                                    // below.
                                    res = null
                                } catch (e: Throwable) {
                                    res = e
                                    Logger2.error("extension", "tryException=", e)
                                }
                                if (response == null) {
                                    // The one-second pause also follows the last failed attempt,
                                    // before the loop exits.
                                    Thread.sleep(1_000L)
                                }
                                retry = remaining
                            }
                            // Only a failure from the last attempt is thrown here. If that attempt
                            // returned null without throwing, response stays null and
                            // mapIndexedNotNull drops the item.
                            res?.run { throw this }
                            response
                        }

                        uploadResponse?.let { response ->
                            fileUseCaseImpl.account?.let { account ->
                                if (requestInfo.attachmentItem.type == AttachUiType.ATTACH_UI_TYPE_PICK) {
                                    // Names that are printable ASCII or already NFC are kept; any
                                    // other name, such as one in decomposed NFD form, is
                                    // recomposed to NFC. A missing name falls back to the
                                    // request's name.
                                    val fileName = response.fileName?.let {
                                        if (FileUtils.isPrintableAscii(it) || Normalizer.isNormalized(it, Normalizer.Form.NFC)) {
                                            it
                                        } else {
                                            Normalizer.normalize(it, Normalizer.Form.NFC)
                                        }
                                    } ?: requestInfo.name
                                    Logger2.printLog(Log.INFO, "CinnamonAttachmentResolver", "[send/cinnamon] send attachment filename=$fileName index=${requestInfo.attachIndex}")
                                    CinnamonSendAttachment(
                                        requestInfo.attachIndex,
                                        FileUtils.normalizeFileName(fileName),
                                        response.url,
                                        requestInfo.size,
                                        requestInfo.getCinnamonUploadFileType(account),
                                        MailSendUtils.resolveMimeType(fileName, null)
                                    )
                                } else {
                                    null
                                }
                            }
                        }
                    }
                    // Forwarded .eml items are referenced by their own path with the "forward"
                    // type, so no upload happens.
                    AttachUiType.ATTACH_UI_TYPE_FORWARD_EML -> {
                        Logger2.printLog(Log.INFO, "CinnamonAttachmentResolver", "[send/cinnamon] eml $index attachmentItem=$attachmentItem")
                        attachmentItem.run {
                            CinnamonSendAttachment(
                                CinnamonSendAttachment.generateAttachIndex(index),
                                FileUtils.normalizeFileName(name),
                                path,
                                size,
                                "forward",
                                MailSendUtils.resolveMimeType(name, null)
                            )
                        }
                    }
                    // If the URI cannot be parsed into a message and attachment pair, the item is
                    // dropped. The path points at the raw data of the stored attachment, with its
                    // filename URL-encoded. The name comes from the compose item, while the size
                    // comes from the stored attachment.
                    AttachUiType.ATTACH_UI_TYPE_FORWARD -> {
                        AttachmentItemCreator.parseAttachmentUri(context, attachmentItem.path)?.let {
                            val message = it.first
                            val attachment = it.second
                            Logger2.printLog(Log.INFO, "CinnamonAttachmentResolver", "[send/cinnamon] fw attachment info index=$index attachmentItem=$attachmentItem dAttachment=$attachment")
                            CinnamonSendAttachment(
                                CinnamonSendAttachment.generateAttachIndex(index),
                                FileUtils.normalizeFileName(attachmentItem.name),
                                "/v2/mails/${message.mailId}/attachments/${AppUtils.resolveAttachmentId(context, message, attachment)}/raw/${attachment.filename.urlEncode()}",
                                attachment.size,
                                "forward",
                                MailSendUtils.resolveMimeType(attachmentItem.name, attachment)
                            )
                        }
                    }
                }
            }.toMutableList().also {
                // Inline parts of the attached original message are appended after the regular
                // entries; with no attach message nothing is added.
                it.addAll(
                    fileUseCaseImpl.getAttachMessage(context)?.let { message ->
                        MessageDao.instance.getAttachments(context, message).filter { attachment ->
                            attachment.isInline
                        }.mapIndexed { index, attachment ->
                            Logger2.printLog(Log.INFO, "CinnamonAttachmentResolver", "[send/cinnamon] inline attachment info index=$index filename=${attachment.filename}, contentId=${attachment.contentId}, contentType=${attachment.contentType} url=${AppUtils.buildAttachmentRawUrl(context, account, message, attachment)}")
                            CinnamonSendAttachment(
                                CinnamonSendAttachment.generateAttachIndex(index + it.size),
                                FileUtils.normalizeFileName(attachment.filename),
                                AppUtils.buildAttachmentRawUrl(context, account, message, attachment),
                                attachment.size,
                                "forwardInline",
                                MailSendUtils.resolveMimeType(attachment.filename, attachment),
                                attachment.contentId
                            )
                        }
                    } ?: emptyList()
                )
                Logger2.printLog(Log.INFO, "CinnamonAttachmentResolver", "[send/cinnamon] converted(CinnamonSendAttachment=$it)")
            }
        } ?: emptyList()

        val subject = fileUseCaseImpl.entity.subject ?: ""
        val content = attachmentResolver.replyBody.buildFullText(context)
        // "name,address"
        val from = fileUseCaseImpl.entity.from.let {
            // Text before the first comma becomes the name and the rest becomes the address, so
            // any later commas stay in the address. With no comma, indexOf gives -1 and
            // substring(0, -1) throws.
            val commaIndex = it.indexOf(",")
            CinnamonSendAddress(it.substring(0, commaIndex), it.substring(commaIndex + 1, it.length))
        }
        val toList = MailSendUtils.getRecipients(fileUseCaseImpl.entity, RecipientType.TO)
        val ccList = MailSendUtils.getRecipients(fileUseCaseImpl.entity, RecipientType.CC)
        val bccList = MailSendUtils.getRecipients(fileUseCaseImpl.entity, RecipientType.BCC)
        // Locale.KOREA only fixes the formatting symbols; the time comes from the device's default
        // time zone, as a 14-digit string.
        val sendDate = SimpleDateFormat("yyyyMMddHHmmss", Locale.KOREA).format(Date())
        val sendOptionalData = when {
            fileUseCaseImpl.entity.isReservation -> SendOptionalData.Factory.reservation(fileUseCaseImpl.entity.reservationTime)
            else -> SendOptionalData.Factory.default()
        }
        val isDraft = fileUseCaseImpl.entity.isDraft

        val param = CinnamonSendParam(
            subject,
            content,
            from,
            toList,
            ccList,
            bccList,
            attachments,
            sendDate,
            composerId,
            sendOptionalData,
            isDraft
        )
        // sendStatus is shifted down by one. For example, status 3 gives mode 2, which calls
        // CinnamonSendCall with type 3 and reads the answer as CinnamonSendResult. Mode numbers
        // and call types differ, and a status outside 1..5 throws.
        val sendMode = (entityHolder.sendStatus - 1)
        val sendResult: ICinnamonSendResult? = when (sendMode) {
            0 -> CinnamonClient.callApi(account, CinnamonSendCall(account, param, 0)) as CinnamonDraftOrSaveToMeResult?
            1 -> CinnamonClient.callApi(account, CinnamonSendCall(account, param, 2)) as CinnamonDraftOrSaveToMeResult?
            2 -> CinnamonClient.callApi(account, CinnamonSendCall(account, param, 3)) as CinnamonSendResult?
            3 -> CinnamonClient.callApi(account, CinnamonSendCall(account, param, 1)) as CinnamonReserveResult?
            4 -> CinnamonClient.callApi(account, CinnamonSendCall(account, param, 4)) as CinnamonSendResultV3?
            else -> throw NoWhenBranchMatchedException()
        }
        // A null result skips postSend and is returned unchanged.
        if (sendResult != null) {
            when (sendResult.result()) {
                SentResult.SUCCESS -> postSend(sendResult.success)
                // On a partial success, postSend still records the delivered addresses before the
                // error is thrown.
                SentResult.PARTIAL_SUCCESS -> {
                    postSend(sendResult.success)
                    sendResult.makeExceptionIfError()?.run { throw this }
                }
                else -> sendResult.makeExceptionIfError()?.run { throw this }
            }
        }
        return sendResult
    }

    /**
     * 전송 중지
     */
    override fun cancel() {
        // The flag is set even when no upload has started or the uploader has already been
        // collected.
        cancelled = true
        (attachmentResolver.reference?.get() as MultiPartUploader?)?.let {
            it.cancelled = true
            // The action runs on a new thread, so cancel returns without waiting for it.
            thread(start = true, block = MultiActionLambda(it, 6))
        }
    }

    /**
     * 전송 계정이 cinnamon 이면 원본 메일 답장 처리
     * Daum 주소록, 최근 연락처 저장
     * 보낸 메일함 동기화
     */
    fun postSend(successAddresses: List<CinnamonSendRspAddress>) {
        val sendMode = (entityHolder.sendStatus - 1)
        // Only modes 2 and 4, the CinnamonSendResult and CinnamonSendResultV3 calls, do any work
        // here. Draft, save-to-me and reservation results skip everything below.
        if (sendMode == 2 || sendMode == 4) {
            val writeEntity = entityHolder.entity
            if (writeEntity.commandType == 3 || writeEntity.commandType == 10 || writeEntity.commandType == 2 || writeEntity.commandType == 4) {
                // The account found by entity.accountId must receive mail through Cinnamon. The
                // sending account must as well (checked below) before any mail is flagged as
                // answered.
                val commandAccount = AccountManager2.instance.getAccountById(entity.accountId)
                val mailIds: Array<String> = if (commandAccount != null && commandAccount.isIncomingCinnamon) {
                    try {
                        // Ids with no stored message are skipped. One id that fails toLong, such
                        // as non-numeric text, empties the whole list, so no mail is flagged.
                        entity.commandMessageIds?.split(",")?.mapNotNull { messageId ->
                            MessageDao.instance.getMessageById(context, messageId.toLong())?.mailId
                        }?.toTypedArray()
                    } catch (e: Throwable) {
                        // NotModifiedException gets a short log line; any other failure is logged
                        // with its stack trace. Both lead to an empty array.
                        if (e is NotModifiedException) {
                            LogHelper.logWithPrefix("tryOrNull ", e.localizedMessage, "extension")
                        } else {
                            Logger2.error("extension", "tryOrNull", e)
                        }
                        null
                    } ?: emptyArray()
                } else {
                    emptyArray()
                }
                if (account.isIncomingCinnamon && mailIds.isNotEmpty()) {
                    CinnamonMailApi.modifyMail(account, CinnamonModifyParam.answeredParam(mailIds))
                }
            }
            // Each address and each store is tried separately, so one failure does not stop the
            // rest.
            successAddresses.forEach {
                try {
                    MailUtils.addContactAddress(account, it.name, it.address)
                } catch (e: Throwable) {
                    Logger2.error("extension", "tryIgnore", e)
                }
                try {
                    MailUtils.addRecentAddress(account, it.name, it.address)
                } catch (e: Throwable) {
                    Logger2.error("extension", "tryIgnore", e)
                }
            }
            try {
                // If there is no sent folder, nothing is synced. The finally block closes the sync
                // manager even when the action throws. Any failure is written as a crash report
                // and swallowed, so it does not change the send result.
                MailDao.instance.getFolderByType(context, account.id, DaumSentFolder::class.java)?.let {
                    val syncManager = FeatureFlags.getSyncManager(context, account, null)
                    try {
                        ActionLambda(it, 19).invoke(syncManager)
                    } finally {
                        syncManager.close()
                    }
                }
            } catch (e: Throwable) {
                Logger2.writeCrashReport("CinnamonSender", "[send] Failed to save sent message", e)
            }
        }
    }

}
