/*
 * Builds a MIME message from the write entity and, by its send status, appends it to the drafts or
 * self folder or sends it over SMTP, then saves a sent copy and records recipients as recent
 * addresses. execute drives the flow; the other methods share the base command's context, account
 * and entity and report to one progress reporter.
 */
package app.send

import android.util.Log
import android.content.Context
import app.accounts.SendMailProgressReporter
import app.dao.MailDao
import app.mail.compose.MimeBodyUseCase
import app.mail.display.FeatureFlags
import app.ui.Logger
import app.ui.model.NotModifiedException
import app.util3.MailUtils
import app.view.animation.maskString
import app.write.address.MailSendUtils
import javax.mail.Transport
import javax.mail.internet.MimeMessage
import net.daum.android.mail.legacy.model.folder.base.SFolder
import net.daum.android.mail.command.cinnamon.model.send.ICinnamonSendResult
import net.daum.android.mail.command.cinnamon.model.send.SmtpSendResult
import net.daum.android.mail.legacy.model.Account
import net.daum.android.mail.legacy.model.SHistory
import net.daum.android.mail.legacy.model.WriteEntity
import net.daum.android.mail.legacy.model.folder.DraftsFolder
import net.daum.android.mail.legacy.model.folder.SelfFolder
import net.daum.android.mail.legacy.model.folder.SentFolder

class SmtpSender(context: Context, account: Account, entity: WriteEntity):SendCommand(context, account, entity){
	val tag= "SMTPSender"
	val mailer= MimeBodyUseCase(entityHolder)
	
	override fun execute(reporter: SendMailProgressReporter): ICinnamonSendResult {
		val entity= entityHolder
		val mailer= mailer
		val tag= tag
		
		try {
			reporter.worker.notiManager.showNotification(3)
			// A null message ends the command early with an empty result, skipping every branch
			// below.
			val mimeMessage= mailer.createMimeMessage(context, reporter)
				?: return SmtpSendResult()
			val messageSize= mailer.messageSize
			
			// 0: draft, 1: save to me, 2: send
			when(entity.sendStatus - 1){
				0 -> {
					Logger.log(Log.INFO, tag, "[send] innerDraft messageSize=$messageSize")
					mimeMessage.saveChanges()
					saveToFolder(entityHolder.entity.accountId, mimeMessage, DraftsFolder::class.java)
					mimeMessage.fileName
					reporter.onUploadProgress(messageSize, messageSize)
				}
				1 -> saveToSelf(mimeMessage, messageSize, reporter)
				2 -> {
					// Transport.send throws on failure, so the sent-folder copy and recent
					// addresses happen only after delivery succeeds.
					sendMessage(mimeMessage, messageSize, reporter)
					saveToSent(mimeMessage, reporter)
					notifyRecipientExtensions()
				}
				else -> throw IllegalArgumentException("not support sendType "+entity.sendStatus)
			}
		} finally {
			Logger.log(Log.INFO, tag, "[send] smtp sender finish")
		}
		return SmtpSendResult()
	}
	
	fun notifyRecipientExtensions(){
		val entity= entityHolder.entity
		// Null parse results are dropped, and the to, cc and bcc arrays are flattened into one
		// list.
		listOfNotNull(
			MailSendUtils.parseAddresses(entity.to),
			MailSendUtils.parseAddresses(entity.cc),
			MailSendUtils.parseAddresses(entity.bcc)
		).flatMap { it.toList() }
			.mapNotNull {
				// An address whose fields cannot be read is logged and skipped instead of aborting
				// the whole list.
				try {
					it.personal to it.address
				} catch (tr: Throwable) {
					if (tr is NotModifiedException) {
						Logger.w("extension", "tryOrNull " + tr.localizedMessage)
					} else {
						Logger.e("extension", "tryOrNull", tr)
					}
					null
				}
			}.forEach {
				val (name, email)= it
				// Each failure is logged and ignored, so one bad address leaves the rest recorded.
				try {
					mail.util.MailUtils.addRecentAddress(account, name, email)
				} catch (tr: Throwable) {
					Logger.e("extension", "tryIgnore", tr)
				}
			}
	}
	
	fun saveToFolder(accountId: Long, mimeMessage: MimeMessage, folderClazz: Class<out SFolder>){
		// A missing folder is created; a null writable database or a failed history save yields
		// null, so nothing is appended.
		val folder= MailDao.instance.getFolderByType(context, accountId, folderClazz)?:run {
			val db= MailDao.instance.getWritableDatabase(context)?: return@run null
			val folder= MailUtils.createFolder(db, accountId, folderClazz)
			try {
				MailUtils.saveHistory(SHistory(folder, SHistory.COMMAND_FOLDER_CREATE), account)
				folder
			} catch (tr: Throwable) {
				Logger.e(tag, "fail to create folder",tr)
				null
			}
		}
		folder?.let {
			val syncManager = FeatureFlags.getSyncManager(context, account, null)
			try {
				Logger.d(tag,"[send] append messages")
				// The appended copy is then fetched back so the folder shows it.
				if (syncManager.fetchMimeMessages(mimeMessage, it) != null) {
					syncManager.syncRange(0, 1, it)
				}
			} finally {
				syncManager.close()
			}
		}
	}
	
	fun saveToSelf(mimeMessage: MimeMessage, messageSize: Long, reporter: SendMailProgressReporter){
		Logger.log(Log.INFO, tag, "[send] innerSaveToMe messageSize=$messageSize")
		mimeMessage.saveChanges()
		// An UnknownError from the self-folder save falls back to sending the message over SMTP
		// instead.
		try {
			saveToFolder(entityHolder.entity.accountId, mimeMessage, SelfFolder::class.java)
			mimeMessage.fileName
			reporter.onUploadProgress(messageSize, messageSize)
		} catch (error: UnknownError) {
			sendMessage(mimeMessage, messageSize, reporter)
		}
	}
	
	fun sendMessage(mimeMessage: MimeMessage, messageSize: Long, reporter: SendMailProgressReporter){
		Logger.log(Log.INFO, tag, "[send] innerSend ${mimeMessage.subject?.maskString()}")
		
		var lastTime: Long= 0
		var messageCount: Long= 0
		val onUploadProgress = { l: Long ->
			if (l != lastTime){
				lastTime= l
				messageCount++
				reporter.onUploadProgress(l, messageSize)
				if (l >= messageSize){
					Logger.d(tag, "send done $messageCount")
				}
			}
		}
		// JavaMail's Transport.send reports no byte progress, so the whole size is reported once
		// the send is done.
		Transport.send(mimeMessage)
		// Called once with the full size: a 2048-byte message reports 2048 of 2048 and logs count
		// 1.
		onUploadProgress(messageSize)
	}
	
	fun saveToSent(mimeMessage: MimeMessage, reporter: SendMailProgressReporter){
		if (account.settings.isSaveSentFolder){
			// Saved only when the account setting asks for it and the account is not Microsoft;
			// failures are logged without failing the send.
			if (!MailUtils.isMicrosoftAccount(account)){
				reporter.worker.notiManager.showNotification(6)
				
				try {
					saveToFolder(entityHolder.entity.accountId, mimeMessage, SentFolder::class.java)
				} catch (tr: Throwable) {
					Logger.e("extension", "tryIgnore", tr)
				}
			}
		}
	}
}
