/*
 * Reads and writes the mail app's SQLite tables for sync history, folders, recent contacts, push
 * keywords, push messages, big attachments and allowed-image senders. Companion helpers turn
 * cursor rows into model objects and model objects into ContentValues, and the instance methods
 * run their queries through those helpers. The cursor readers historyFromCursor, folderFromCursor
 * and pushMessageFromCursor read columns by position, so they depend on the column order of
 * HISTORY_COLUMNS and of the FOLDER select lists below. Methods taking a Context open a database
 * from it, while methods taking an SQLiteDatabase run on the handle the caller passes in, so the
 * caller chooses the connection and any transaction around them.
 */
package app.dao

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteConstraintException
import android.database.sqlite.SQLiteDatabase
import android.text.TextUtils
import android.util.Log
import account.AccountManager2
import app.folder2.SFolderFactory
import app.mail.sync3.SelectionArgs
import app.mail.util.MailUtils
import app.read2.AttachmentInfo
import app.ui.Logger2
import app.ui.MailStringUtils
import app.view.animation.nullIfBlank
import mail.message.MessageIdentity
import net.daum.android.mail.R
import net.daum.android.mail.addressbook.model.AddressItem
import net.daum.android.mail.addressbook.model.RecentAddressItem
import net.daum.android.mail.legacy.model.Account
import net.daum.android.mail.legacy.model.SHistory
import net.daum.android.mail.legacy.model.folder.SentFolder
import net.daum.android.mail.legacy.model.folder.base.SFolder
import net.daum.android.mail.legacy.model.folder.daum.DaumSentFolder

/**
 * Declares no fields of its own; each method either opens a database from the Context or uses the
 * one passed in, and finishes its work before returning.
 */
class MailDao : AbstractDAO() {
	
	/**
	 * Eight separate instances are created. The alias fields instance, folderDao and pushDao, and
	 * getInstance, all point at DEFAULT_INSTANCE, and forth points at FOURTH_INSTANCE, so callers
	 * that use different aliases can end up sharing one object.
	 */
	companion object {
		@JvmField
		val DEFAULT_INSTANCE = MailDao()
		@JvmField
		val SECOND_INSTANCE = MailDao()
		@JvmField
		val THIRD_INSTANCE = MailDao()
		@JvmField
		val FOURTH_INSTANCE = MailDao()
		@JvmField
		val FIFTH_INSTANCE = MailDao()
		@JvmField
		val SIXTH_INSTANCE = MailDao()
		@JvmField
		val SEVENTH_INSTANCE = MailDao()
		@JvmField
		val EIGHTH_INSTANCE = MailDao()
		/** The names the callers use for the shared instances. */
		@JvmField
		val instance = DEFAULT_INSTANCE
		@JvmField
		val folderDao = DEFAULT_INSTANCE
		@JvmField
		val pushDao = DEFAULT_INSTANCE
		@JvmField
		val forth = FOURTH_INSTANCE
		@JvmStatic
		fun getInstance(): MailDao = DEFAULT_INSTANCE
		/**
		 * The column order here matches indexes 0 to 8 in historyFromCursor, so adding or moving a
		 * column means changing both places together.
		 */
		@JvmField
		val HISTORY_COLUMNS = arrayOf("_id", "account_id", "folder_id", "folder_type", "dst_folder_id",
				"uids", "mids", "command_type", "retry_count")
		/**
		 * Projection for the PUSH_KEYWORD query in getPushKeywords, whose rows are handed to
		 * KeywordRecord one at a time.
		 */
		@JvmField
		val PUSH_KEYWORD_COLUMNS =
				arrayOf("_id", "account_id", "type", "keyword", "date")
		@JvmField
		val PUSH_MESSAGE_COLUMNS =
				arrayOf("_id", "type", "daumid", "folder_id", "message_id", "mail_id", "subject", "message_date", "address", "sync", "noti")
		
		/**
		 * Joins the values into an OR chain inside parentheses; for the list [1, 3] it returns
		 * "(type=1 or type=3)". Each element is appended through its toString with no quoting or
		 * binding, so the elements must already be valid SQL literals such as numbers. An empty
		 * list yields only the two parentheses.
		 */
		@JvmStatic fun buildTypeClause(types: List<*>): String {
			
			val sb = StringBuilder()
			sb.append("(")
			for (i in types.indices) {
				sb.append("type=")
				sb.append(types[i])
				// The separator is left out after the last element, so the clause never ends in a
				// dangling "or".
				if (i < types.size - 1) {
					sb.append(" or ")
				}
			}
			sb.append(")")
			return sb.toString()
		}
		
		/**
		 * Counts rows that match both the id and the account, so a history id that belongs to
		 * another account reports false. Both Long values are written into the SQL text rather
		 * than passed as bound arguments.
		 */
		@JvmStatic fun hasHistory(db: SQLiteDatabase, accountId: Long, historyId: Long): Boolean {
			db.rawQuery("select count(*) from HISTORY where _id=$historyId and account_id=$accountId", null)
					.use { cursor -> return cursor.moveToFirst() && cursor.getInt(0) > 0 }
		}
		
		/**
		 * Reads by position in HISTORY_COLUMNS order. The uids and mids text columns hold the
		 * comma-joined lists that insertHistory writes, and they go back into the object through
		 * setMessageIds and setMailIds.
		 */
		@JvmStatic fun historyFromCursor(cursor: Cursor): SHistory {
			val history = SHistory()
			history.id = cursor.getInt(0).toLong()
			history.accountId = cursor.getInt(1).toLong()
			history.folderId = cursor.getInt(2).toLong()
			history.folderType = cursor.getInt(3)
			history.dstFolderId = cursor.getInt(4).toLong()
			history.setMessageIds(cursor.getString(5))
			history.setMailIds(cursor.getString(6))
			history.commandType = cursor.getInt(7)
			history.retryCount = cursor.getInt(8)
			return history
		}
		
		/**
		 * Looks columns up by name rather than by position, so any projection that contains these
		 * six columns works. A missing column throws inside the try, which prints the stack trace
		 * and returns null instead of propagating.
		 */
		@JvmStatic fun recentAddressFromCursor(cursor: Cursor): RecentAddressItem? {
			return try {
				val accountId = cursor.getLong(cursor.getColumnIndexOrThrow("account_id"))
				val addressId = cursor.getLong(cursor.getColumnIndexOrThrow("address_id"))
				val name = cursor.getString(cursor.getColumnIndexOrThrow("name"))
				val email = cursor.getString(cursor.getColumnIndexOrThrow("email"))
				val jaso = cursor.getString(cursor.getColumnIndexOrThrow("jaso"))
				val date = cursor.getLong(cursor.getColumnIndexOrThrow("regdate"))
				RecentAddressItem(accountId, addressId, name, email, jaso, date)
			} catch (ex: Exception) {
				ex.printStackTrace()
				null
			}
		}
		
		/**
		 * account_id and address_id are kept only when the item's account is found in
		 * AccountManager and is an incoming-Cinnamon account; for every other account both are
		 * stored as 0. hasRecentAddress and saveRecentAddresses build their match keys from these
		 * same values, so lookups use exactly what was written.
		 */
		@JvmStatic fun recentAddressToValues(item: RecentAddressItem): ContentValues {
			val values = ContentValues()
			val accountManager = MailUtils.getAccountManager()
			val accountId = item.accountId
			val listAccount = accountManager.accounts
			if (listAccount.any { account: Account -> account.id == accountId && account.isIncomingCinnamon }) {
				values.put("account_id", item.accountId)
				values.put("address_id", item.id)
			} else {
				values.put("account_id", 0L)
				values.put("address_id", 0L)
			}
			values.put("name", item.getName())
			values.put("email", item.getEmail())
			// When the item has no jaso, the value is derived from the name through
			// MailStringUtils.normalizeHangul, so the column is filled even for items that arrive
			// without one.
			values.put("jaso", if (TextUtils.isEmpty(item.getJaso())) MailStringUtils.normalizeHangul(item.getName()) else item.getJaso())
			values.put("regdate", item.getRegDate())
			return values
		}
		
		/**
		 * Reads a FOLDER row by position in the order _id, account_id, name, type, total_count,
		 * unread_count, uid_next, uid_validity, last_updated_at, last_visited_at, sort, folder_id,
		 * which every select in this class uses. The type column chooses the concrete SFolder
		 * subclass through SFolderFactory.createFolder.
		 */
		@JvmStatic fun folderFromCursor(c: Cursor): SFolder {
			val id = c.getInt(0).toLong()
			val accountId = c.getLong(1)
			val name = c.getString(2)
			val folder = SFolderFactory.createFolder(c.getInt(3))
			folder.id = id
			folder.accountId = accountId
			folder.name = name
			folder.totalCount = c.getInt(4)
			folder.unreadCount = c.getInt(5)
			folder.uidNext = c.getLong(6)
			folder.uidValidity = c.getLong(7)
			folder.lastUpdatedAt = c.getLong(8)
			folder.lastVisitedAt = c.getLong(9)
			folder.sort = c.getInt(10)
			folder.folderId = c.getString(11)
			return folder
		}
		
		/**
		 * The folder's class is stored as the id from SFolderFactory.idOf, which folderFromCursor
		 * later passes to createFolder. A null name is stored as an empty string. Neither _id nor
		 * account_id is written, so an update made with these values leaves both as stored.
		 */
		@JvmStatic fun folderToValues(folder: SFolder?): ContentValues {
			val values = ContentValues()
			values.put("name", folder!!.name ?: "")
			values.put("type", SFolderFactory.idOf(folder.javaClass))
			values.put("total_count", folder.totalCount)
			values.put("unread_count", folder.unreadCount)
			values.put("uid_next", folder.uidNext)
			values.put("uid_validity", folder.uidValidity)
			values.put("last_updated_at", folder.lastUpdatedAt)
			values.put("last_visited_at", folder.lastVisitedAt)
			values.put("folder_id", folder.folderId)
			// A sort below 0 leaves the column out, so an update keeps the stored value. For
			// example, sort -1 writes nothing and sort 0 writes 0.
			if (folder.sort > -1) {
				values.put("sort", folder.sort)
			}
			return values
		}
		
		/**
		 * Reads by position and fills defaults for null columns: type becomes MAIL and label
		 * becomes Y, the other text fields become empty, and a null or blank subject becomes the
		 * app's no_title string resource.
		 */
		@JvmStatic fun pushMessageFromCursor(c: Cursor): MessageIdentity {
			val accountId = c.getLong(0)
			val type = c.getString(1) ?: "MAIL"
			val daumId = c.getString(2) ?: ""
			val folderId = c.getString(3) ?: ""
			val messageId = c.getString(4) ?: ""
			val mailId = c.getString(5) ?: ""
			val subject = c.getString(6)?.nullIfBlank() ?: MailUtils.getApplicationInstance().getString(R.string.no_title)
			val messageDate = c.getLong(7)
			val address = c.getString(8) ?: ""
			val label = c.getString(9) ?: "Y"
			val sync = c.getInt(10)
			
			return MessageIdentity(accountId, type, daumId, folderId, messageId, mailId, subject, messageDate, address, label, sync)
		}
	}
	
	/**
	 * Returns the account's history rows with the lowest id first, at most limit of them; a limit
	 * of 0 or below means no limit. The order and limit are carried inside the selection text
	 * after the bound account_id, and the order argument of query is left null. For limit 5 the
	 * selection is "account_id=? order by _id asc limit 5".
	 */
	fun getHistories(db: SQLiteDatabase, accountId: Long, limit: Int): ArrayList<SHistory?> {
		val histories = ArrayList<SHistory?>()
		val selection = "account_id=? order by _id asc" + if (limit > 0) " limit $limit" else ""
		val selectionArgs = arrayOf(accountId.toString())
		query(db, "HISTORY", HISTORY_COLUMNS, selection, selectionArgs, null).use { cursor ->
			if (cursor.moveToFirst()) {
				val history = historyFromCursor(cursor)
				histories.add(history)
				while (cursor.moveToNext()) {
					histories.add(historyFromCursor(cursor))
				}
			}
		}
		return histories
	}
	
	/**
	 * True when ALLOW_IMAGE has at least one row for this account and this address.
	 */
	fun hasAllowedImage(context: Context, email: String, accountId: Long): Boolean {
		val db = getWritableDatabase(context)
		query(db, "ALLOW_IMAGE", arrayOf("address"), "account_id=? and address=?",
				arrayOf(accountId.toString(), email), null).use { cursor -> return cursor.count > 0 }
	}
	
	/**
	 * Counts PUSH_MESSAGE rows by daumid and message_id first and returns true as soon as that
	 * count is above 0. Only after a miss does it run a second count by daumid and mail_id, so at
	 * that point the final sum equals the mail_id count alone.
	 */
	fun hasPushMessage(context: Context, daumId: String, messageId: String, mailId: String): Boolean {
		val db = getWritableDatabase(context)
		var messageCount = 0
		var mailCount = 0
		query(db, "PUSH_MESSAGE", arrayOf("count(_id)"), "daumid=? and message_id=?",
				arrayOf(daumId, messageId), null).use { cursor -> if (cursor.moveToFirst()) messageCount = cursor.getInt(0) }
		if (messageCount > 0) {
			return true
		}
		query(db, "PUSH_MESSAGE", arrayOf("count(_id)"), "daumid=? and mail_id=?",
				arrayOf(daumId, mailId), null).use { cursor -> if (cursor.moveToFirst()) mailCount = cursor.getInt(0) }
		return messageCount + mailCount > 0
	}
	
	/**
	 * Returns -2 when the account already has 100 or more keywords (a count above 99), -1 for a
	 * null or empty keyword, and otherwise the new row id from insertOrThrow. The count is checked
	 * first, so an empty keyword on a full account returns -2. This method always writes type 1,
	 * and it sets date to the current time, which is the column getPushKeywords sorts on.
	 */
	fun insertPushKeyword(email_account_id: Long, context: Context, keyword: String?): Long {
		val keywordCount = getPushKeywordCount(context, email_account_id)
		if (keywordCount > 99) {
			return -2
		}
		
		if (keyword == null || TextUtils.isEmpty(keyword)) {
			return -1
		}
		
		val values = ContentValues()
		values.put("account_id", email_account_id)
		values.put("type", 1)
		values.put("keyword", keyword)
		values.put("date", System.currentTimeMillis())
		
		val db = getReadableDatabase(context)
		return db.insertOrThrow("PUSH_KEYWORD", null, values)
	}
	
	/**
	 * Skips the insert when a row with the same message_id, account_id and url already exists, so
	 * repeated calls for one download URL leave a single row. The new row has empty content_type
	 * and path and the attachment name in both filename and name; updateBigAttachment fills in
	 * filename, content_type, size and path later using the same key.
	 */
	fun insertBigAttachment(context: Context, attachmentInfo: AttachmentInfo) {
		val db = getReadableDatabase(context)
		
		var isExist = false
		db.rawQuery("select count(*) from BIG_ATTACHMENT where message_id=? and account_id=? and url=?",
				arrayOf(attachmentInfo.messageId.toString(),
						attachmentInfo.accountId.toString(),
						attachmentInfo.downloadUrl))
				.use { cursor ->
					if (cursor.moveToFirst()) {
						isExist = cursor.getInt(0) > 0
					}
				}
		
		if (isExist) {
			Logger2.printLog(Log.VERBOSE, "BIG_ATTACHMENT", "bigAttachment is already inserted url=" + attachmentInfo.downloadUrl)
			return
		}
		
		val values = ContentValues()
		values.put("account_id", attachmentInfo.accountId)
		values.put("message_id", attachmentInfo.messageId)
		values.put("filename", attachmentInfo.name)
		values.put("content_type", "")
		values.put("size", attachmentInfo.size)
		values.put("path", "")
		values.put("name", attachmentInfo.name)
		values.put("url", attachmentInfo.downloadUrl)
		values.put("insert_time", System.currentTimeMillis())
		
		db.insertOrThrow("BIG_ATTACHMENT", null, values)
	}
	
	/**
	 * Stores message ids and mail ids as comma-joined text, or null when a list is absent, in the
	 * form historyFromCursor reads back. The id returned by insert is also written into
	 * history.id, so the caller's object carries the id that deleteHistory and hasHistory expect.
	 */
	fun insertHistory(db: SQLiteDatabase, history: SHistory): Long {
		Logger2.info("[hisotry] insert $history")
		
		val values = ContentValues()
		values.put("account_id", history.accountId)
		values.put("folder_id", history.folderId)
		values.put("folder_type", history.folderType)
		values.put("dst_folder_id", history.dstFolderId)
		values.put("uids", if (history.messageIds != null) TextUtils.join(",", history.messageIds!!.toList()) else null)
		values.put("mids", if (history.mailIds != null) TextUtils.join(",", history.mailIds!!) else null)
		values.put("command_type", history.commandType)
		values.put("retry_count", history.retryCount)
		return insert(db, "HISTORY", values).also {
			history.id = it
		}
	}
	
	/**
	 * Writes messageIdentity.tag into message_id and label into sync, and sets noti to 0 on each
	 * new row. hasPushMessage later finds these rows by daumid together with message_id or
	 * mail_id.
	 */
	fun insertPushMessage(context: Context, messageIdentity: MessageIdentity) {
		val db = getReadableDatabase(context)
		val values = ContentValues()
		values.put("type", messageIdentity.type)
		values.put("daumid", messageIdentity.daumId)
		values.put("folder_id", messageIdentity.folderId)
		values.put("message_id", messageIdentity.tag)
		values.put("mail_id", messageIdentity.mailId)
		values.put("subject", messageIdentity.subject)
		values.put("message_date", messageIdentity.messageDate)
		values.put("address", messageIdentity.address)
		values.put("sync", messageIdentity.label)
		values.put("noti", 0)
		insert(db, "PUSH_MESSAGE", values)
	}
	
	/**
	 * Returns the account's keywords with the newest date first; an account with no keywords gives
	 * an empty list.
	 */
	fun getPushKeywords(context: Context, accountId: Long): ArrayList<KeywordRecord> {
		val pushKeywords = ArrayList<KeywordRecord>()
		val db = getWritableDatabase(context)
		val selection = "account_id=?"
		val selectionArgs = arrayOf(accountId.toString())
		query(db, "PUSH_KEYWORD", PUSH_KEYWORD_COLUMNS, selection, selectionArgs, "date desc").use { cursor ->
			if (cursor.moveToFirst()) {
				val keyword = KeywordRecord(cursor)
				pushKeywords.add(keyword)
				while (cursor.moveToNext()) {
					pushKeywords.add(KeywordRecord(cursor))
				}
			}
		}
		return pushKeywords
	}
	
	/**
	 * Updates the row that insertBigAttachment created, matched by account, message id and
	 * download URL. The url and name columns are not touched, and when no row matches, nothing is
	 * written and no error is raised.
	 */
	fun updateBigAttachment(context: Context, attachmentInfo: AttachmentInfo,
	                        fileName: String, contentType: String, size: Long, path: String) {
		val db = getReadableDatabase(context)
		
		val values = ContentValues()
		values.put("account_id", attachmentInfo.accountId)
		values.put("message_id", attachmentInfo.messageId)
		values.put("filename", fileName)
		values.put("content_type", contentType)
		values.put("size", size)
		values.put("path", path)
		
		db.update("BIG_ATTACHMENT", values, "account_id = ? AND message_id = ? AND url = ?", arrayOf(attachmentInfo.accountId.toString(), attachmentInfo.messageId.toString(), attachmentInfo.downloadUrl))
	}
	
	/**
	 * Writes only total_count and unread_count for the row with the folder's _id; name, sort and
	 * the uid fields stay as stored.
	 */
	fun updateFolderCounts(db: SQLiteDatabase, folder: SFolder?) {
		val values = ContentValues()
		values.put("total_count", folder!!.totalCount)
		values.put("unread_count", folder.unreadCount)
		update(db, "FOLDER", values, "_id=?", arrayOf(folder.id.toString()))
	}
	
	fun updateFolder(context: Context, folder: SFolder?) {
		updateFolderInDb(getReadableDatabase(context), folder)
	}
	
	/**
	 * Rewrites every column that folderToValues produces, matched on _id, so a folder whose sort
	 * is below 0 keeps its stored sort.
	 */
	fun updateFolderInDb(db: SQLiteDatabase, folder: SFolder?) {
		val values = folderToValues(folder)
		update(db, "FOLDER", values, "_id=?", arrayOf(folder!!.id.toString()))
	}
	
	/**
	 * For each item, inserts a row when hasRecentAddress finds none with the same stored
	 * account_id, name and email, and otherwise updates that row. A constraint failure on insert
	 * falls back to the same keyed update. Any other failure for an item goes to a crash report
	 * and the loop moves on. After each item the account's list is trimmed, filtering on the
	 * accountId parameter rather than on the account_id stored for the item.
	 */
	fun saveRecentAddresses(context: Context, accountId: Long, recentAddresses: List<RecentAddressItem>) {
		val db = getReadableDatabase(context)
		
		for (item in recentAddresses) {
			try {
				val values = recentAddressToValues(item)
				try {
					if (!hasRecentAddress(db, item)) {
						Logger2.printLog(Log.DEBUG, "RecentAddressDAO", "[recent contact] insert:" + Logger2.maskEmail(item.getEmail()) + " regDate:" + item.getRegDate())
						insert(db, "RECENT_CONTACT", recentAddressToValues(item))
					} else {
						// The update key uses the account_id that recentAddressToValues produced,
						// which may be 0, so it targets the same row that hasRecentAddress
						// matched.
						val args = SelectionArgs(1)
						args.add(values.getAsLong("account_id"))
						args.add(item.getName())
						args.add(item.getEmail())
						val count = update(db, "RECENT_CONTACT", values, "account_id=? AND name=? AND email=?", args.toArray())
						Logger2.printLog(Log.INFO, "RecentAddressDAO", "[recent contact] duplication update:" + count + Logger2.maskEmail(item.getEmail()))
					}
				} catch (e: SQLiteConstraintException) {
					val args = SelectionArgs(1)
					args.add(values.getAsLong("account_id"))
					args.add(item.getName())
					args.add(item.getEmail())
					val count = update(db, "RECENT_CONTACT", values, "account_id=? AND name=? AND email=?", args.toArray())
					Logger2.printLog(Log.WARN, "RecentAddressDAO", e.message + "[recent contact]  duplication insert ==> update:" + count + Logger2.maskEmail(item.getEmail()))
				}
			} catch (e: Exception) {
				Logger2.writeCrashReport("RecentAddressDAO", "CAN NOT ADD RECENT ADDRESS!!", e)
			}
			
			val writableDb = getReadableDatabase(context)
			// In SQLite, LIMIT -1 means no limit, so the subquery selects every row after the 30
			// newest by regdate. With 35 rows for the account, the 5 oldest are deleted.
			try {
				// keep only the 30 most recent contacts of the account
				val query = ("_id IN (SELECT _id FROM RECENT_CONTACT WHERE account_id = "
						+ accountId + " ORDER BY regdate DESC LIMIT -1 OFFSET 30)")
				// A failure here is only logged, so a trimming error never stops the remaining
				// items from being saved.
				writableDb.delete("RECENT_CONTACT", query, null)
			} catch (re: RuntimeException) {
				Log.e("RecentAddressDAO", "truncateHistory", re)
			}
		}
	}
	
	/**
	 * Returns the number of PUSH_KEYWORD rows for the account, or 0 when the cursor has no row;
	 * insertPushKeyword compares this count against 99.
	 */
	fun getPushKeywordCount(context: Context, email_account_id: Long): Long {
		val db = getWritableDatabase(context)
		db.rawQuery("select count(*) from PUSH_KEYWORD where account_id=$email_account_id", null)
				.use { cursor ->
					return if (cursor != null) {
						if (cursor.count == 0 || !cursor.moveToFirst()) 0 else cursor.getLong(0)
					} else 0
				}
	}
	
	/**
	 * Deletes by name and email across all accounts and returns the number of deleted rows. It
	 * returns -1 after a crash report when anything throws, including the NullPointerException
	 * from a null item.
	 */
	fun deleteRecentAddress(context: Context, item: AddressItem?): Int {
		Logger2.printLog(Log.INFO, "RecentAddressDAO", "[recent contact] delete item $item")
		val db = getReadableDatabase(context)
		try {
			val selection = "name=? AND email=?"
			val selectionArgs = arrayOf(item!!.getName(), item.getEmail())
			return delete(db, "RECENT_CONTACT", selection, selectionArgs)
		} catch (e: Exception) {
			Logger2.writeCrashReport("RecentAddressDAO", "CAN NOT DELETE RECENT ADDRESS!!", e)
		}
		return -1
	}
	
	fun deleteHistory(historyId: Long, db: SQLiteDatabase) {
		delete(db, "HISTORY", "_id=?", arrayOf(historyId.toString()))
	}
	
	fun deleteFolder(context: Context, folderId: Long) {
		val db = getReadableDatabase(context)
		delete(db, "FOLDER", "_id=?", arrayOf(folderId.toString()))
	}
	
	/**
	 * Removes every recent contact whose stored account_id equals accountId; errors are sent to a
	 * crash report rather than thrown.
	 */
	fun deleteRecentAddressesByAccount(context: Context, accountId: Long) {
		Logger2.printLog(Log.INFO, "RecentAddressDAO", "[recent contact] delete item accountId=$accountId")
		val db = getReadableDatabase(context)
		try {
			val selection = "account_id=?"
			val selectionArgs = arrayOf(accountId.toString())
			delete(db, "RECENT_CONTACT", selection, selectionArgs)
		} catch (e: Exception) {
			Logger2.writeCrashReport("RecentAddressDAO", "CAN NOT DELETE RECENT ADDRESS!!", e)
		}
	}
	
	/**
	 * Removes push messages of one type whose _id is at most maxId, so rows with a higher id are
	 * kept.
	 */
	fun deletePushMessages(context: Context, type: String, maxId: Long) {
		val writableDatabase = getReadableDatabase(context)
		val delCount = delete(writableDatabase, "PUSH_MESSAGE", "type=? and _id<=?",
				arrayOf(type, maxId.toString()))
		Logger2.printLog(Log.INFO, "PUSH_MESSAGE", "deletePush to maxId:" + maxId + " type:" + type + " delCount:" + delCount)
	}
	
	/**
	 * Builds its key through recentAddressToValues, so the account_id it matches is the stored
	 * value (the item's own account id or 0), the same one saveRecentAddresses writes. Any
	 * exception, including one caused by a null item, is logged and yields false.
	 */
	fun hasRecentAddress(db: SQLiteDatabase, item: RecentAddressItem?): Boolean {
		try {
			val columns = arrayOf("count(1)")
			val args = SelectionArgs(1)
			args.add(recentAddressToValues(item!!).getAsLong("account_id"))
			args.add(item.getName())
			args.add(item.getEmail())
			query(db, "RECENT_CONTACT", columns, "account_id=? AND name=? AND email=?", args.toArray(), null).use { c -> if (c.moveToFirst()) return c.getInt(0) > 0 }
		} catch (e: Exception) {
			Logger2.error("RecentAddressDAO", "hasRecentAddress", e)
		}
		return false
	}
	
	/**
	 * Returns the row with this _id, or null when none exists.
	 */
	fun getFolderById(folderId: Long, db: SQLiteDatabase): SFolder? {
		val sql = "select _id, account_id, name, type, total_count, unread_count, uid_next, uid_validity, last_updated_at, last_visited_at, sort, folder_id from FOLDER where _id=? order by sort"
		rawQuery2(db, sql, arrayOf(folderId.toString())).use { cursor -> if (cursor.moveToFirst()) return folderFromCursor(cursor) }
		return null
	}
	
	fun getFolder(context: Context, folderId: Long): SFolder? {
		return getFolderById(folderId, getWritableDatabase(context))
	}
	
	fun getFolderByType(context: Context, accountId: Long, type: Class<out SFolder>?): SFolder? {
		return queryFolderByType(getWritableDatabase(context), accountId, type)
	}
	
	/**
	 * Matches the name exactly within the account. Query errors are logged and treated as not
	 * found. A miss on the first cafe folder name retries once with the second name, and because
	 * the retry passes a different name, the recursion stops after one call.
	 */
	fun getFolderByName(context: Context, folderName: String?, accountId: Long): SFolder? {
		val db = getWritableDatabase(context)
		var result: SFolder? = null
		try {
			val sql = "select _id, account_id, name, type, total_count, unread_count, uid_next, uid_validity, last_updated_at, last_visited_at, sort, folder_id from FOLDER where account_id=? and name=? order by sort"
			rawQuery2(db, sql, arrayOf(accountId.toString(), folderName)).use { cursor -> if (cursor.moveToFirst()) result = folderFromCursor(cursor) }
		} catch (e: Exception) {
			Logger2.error("FOLDER", "folderName:$folderName fail", e)
		}
		
		// retry with the alternative cafe folder name
		if (result == null && "카페편집함" == folderName) {
			return getFolderByName(context, "카페메일함", accountId)
		}
		return result
	}
	
	/**
	 * Converts the class to its type id through SFolderFactory.idOf and returns the first folder
	 * of that type by sort, or null if there is none. A null clazz throws at the !! check.
	 */
	fun queryFolderByType(db: SQLiteDatabase, accountId: Long, clazz: Class<out SFolder>?): SFolder? {
		val accountManager: AccountManager2 = MailUtils.getAccountManager()
		val account = accountManager.getAccountById(accountId)
		
		// sent folders of incoming-Cinnamon accounts are stored as DaumSentFolder
		val resolvedClass = if (clazz!! == SentFolder::class.java && accountId >= 0 && account != null && account.isIncomingCinnamon())
			DaumSentFolder::class.java else clazz
		val sql = "select _id, account_id, name, type, total_count, unread_count, uid_next, uid_validity, last_updated_at, last_visited_at, sort, folder_id from FOLDER where account_id=? and type=? order by sort"
		rawQuery2(db, sql, arrayOf(accountId.toString(), SFolderFactory.idOf(resolvedClass).toString())).use { c -> if (c.moveToFirst()) return folderFromCursor(c) }
		return null
	}
	
	/**
	 * Matches on the folder_id text column rather than on the numeric _id used by getFolderById.
	 */
	fun getFolderByFolderId(context: Context, folderId: String?, accountId: Long): SFolder? {
		val db = getWritableDatabase(context)
		val sql = "select _id, account_id, name, type, total_count, unread_count, uid_next, uid_validity, last_updated_at, last_visited_at, sort, folder_id from FOLDER where account_id=? and folder_id=? order by sort"
		rawQuery2(db, sql, arrayOf(accountId.toString(), folderId)).use { c -> if (c.moveToFirst()) return folderFromCursor(c) }
		return null
	}
	
	/**
	 * Applies SQLite lower() to both sides, so "Inbox" matches "INBOX". Unlike getFolderByName,
	 * query errors propagate to the caller. A miss on the first cafe folder name retries once with
	 * the second name.
	 */
	fun getFolderByNameIgnoreCase(context: Context, folderName: String?, accountId: Long): SFolder? {
		val db = getWritableDatabase(context)
		val sql = "select _id, account_id, name, type, total_count, unread_count, uid_next, uid_validity, last_updated_at, last_visited_at, sort, folder_id from FOLDER where account_id=? and lower(name)=lower(?) order by sort"
		var result: SFolder?
		rawQuery2(db, sql, arrayOf(accountId.toString(), folderName)).use { cursor -> result = if (cursor.moveToFirst()) folderFromCursor(cursor) else null }
		
		// retry with the alternative cafe folder name
		if (result == null && folderName == "카페편집함") {
			return getFolderByNameIgnoreCase(context, "카페메일함", accountId)
		}
		return result
	}
	
	/**
	 * For a combined account, returns every folder of every account, ordered by account_id and
	 * then by sort; otherwise returns only this account's folders ordered by sort. No matching
	 * rows gives an empty list.
	 */
	fun getFolders(context: Context, account: Account): ArrayList<SFolder?> {
		val db = getWritableDatabase(context)
		val folders = ArrayList<SFolder?>()
		val sql: String
		val selectionArgs: Array<String>?
		if (!account.isCombined) {
			sql = "select _id, account_id, name, type, total_count, unread_count, uid_next, uid_validity, last_updated_at, last_visited_at, sort, folder_id from FOLDER where account_id=? order by sort"
			selectionArgs = arrayOf(account.id.toString())
		} else {
			sql = "select _id, account_id, name, type, total_count, unread_count, uid_next, uid_validity, last_updated_at, last_visited_at, sort, folder_id from FOLDER order by account_id, sort"
			selectionArgs = null
		}
		rawQuery2(db, sql, selectionArgs).use { cursor ->
			if (cursor.moveToFirst()) {
				val folder = folderFromCursor(cursor)
				folders.add(folder)
				while (cursor.moveToNext()) {
					folders.add(folderFromCursor(cursor))
				}
			}
		}
		return folders
	}
}
