/*
 * Runs a folder-wide action for one account and reports it as a Single of 1, 0 or -1. Mode 0 calls
 * CinnamonClient.callApi with call code 7, marks the folder's messages seen locally, zeroes and
 * saves the unread count, and notifies listeners. Any other mode uses call code 8 and deletes
 * matching local message rows. Exceptions are logged and emitted as -1, never through onError.
 */
package app.command

import android.util.Log
import app.dao.MailDao
import app.dao.MessageDao
import app.mail.util.MailUtils
import app.ui.Logger2
import cinnamon.api.CinnamonCallCoroutine
import cinnamon.api.CinnamonClient
import net.daum.android.mail.legacy.model.Account
import net.daum.android.mail.legacy.model.folder.base.SFolder
import io.reactivex.SingleOnSubscribe
import io.reactivex.SingleEmitter

class FolderSeenCommand(
	val account: Account,
	val folder: SFolder,
	val mode: Int
): SingleOnSubscribe<Any> {
	override fun subscribe(emitter: SingleEmitter<Any>) {
		when (mode) {
			0 -> {
				try {
					CinnamonClient.callApi(
						account,
						CinnamonCallCoroutine(7, account, folder.folderId)::runCall
					)
					
					var seenCount = MessageDao.getInstance().markAllSeen(
						MailUtils.getApplicationInstance(),
						account.id,
						folder.id
					)
					Logger2.printLog(
						Log.INFO,
						"FolderCommand",
						"seenMessageInFolder ${folder.folderId} seenCount:$seenCount unread count:${folder.unreadCount}"
					)
					
					// Example: the folder shows 5 unread but markAllSeen changed 0 rows, so
					// seenCount becomes 1 and the result is 1; the unread count is reset below
					// either way.
					if (folder.unreadCount != 0 && seenCount == 0) {
						seenCount = 1
					}
					
					folder.unreadCount = 0
					MailDao.getInstance()
						.updateFolder(MailUtils.getApplicationInstance(), folder)
					MessageCommands.notifyFolderStatus(account.id, folder)
					emitter.onSuccess(if (seenCount > 0) 1 else 0)
				} catch (e: Throwable) {
					Logger2.error("FolderCommand", "seenMessageInFolder", e)
					emitter.onSuccess(-1)
				}
			}
			else -> {
				try {
					CinnamonClient.callApi(
						account,
						CinnamonCallCoroutine(8, account, folder.folderId)::runCall
					)
					
					// The bound mask is 1, so only rows whose mail_status has that bit set are
					// deleted.
					val trashCount = MessageDao.getInstance().delete(
						MessageDao.getInstance().getWritableDatabase(MailUtils.getApplicationInstance()),
						"MESSAGE",
						"account_id=? and folder_id=? and (mail_status & ?)",
						arrayOf(
							account.id.toString(),
							folder.id.toString(),
							1L.toString()
						)
					)
					Logger2.printLog(
						Log.INFO,
						"FolderCommand",
						"trashMessageInFolderIfSeen ${folder.folderId} trashCount:$trashCount"
					)
					emitter.onSuccess(if (trashCount > 0) 1 else 0)
				} catch (e: Throwable) {
					Logger2.error("FolderCommand", "trashMessageInFolderIfUnSeen", e)
					emitter.onSuccess(-1)
				}
			}
		}
	}
}
