/*
 * Removes what is stored for one account: interval sync is cleared, address data is cleaned,
 * database rows and message files are deleted inside one transaction, then reminders and the
 * account's preference group are cleared, and interval sync is cleared once more at the end. Each
 * deletion inside the transaction is wrapped on its own, and the transaction is marked successful
 * after all of them.
 */
package account

import android.content.Context
import app.address.AddressManager
import app.dao.DatabaseHelper
import app.dao.MailDao
import app.dao.MessageDao
import app.dao.ReminderDao
import app.update.EnvManager
import app.ui.Logger2
import net.daum.android.mail.MailApplication
import net.daum.android.mail.legacy.model.Account
import net.daum.android.mail.legacy.model.AccountSettings
import app.preference.PreferenceUtils
import app.media.MailBackgroundWork

class AccountDeleter(val account: Account) {
    val context: Context = MailApplication.getInstance().applicationContext
    /**
     * A one-element array, so calls that take several account ids (address cleanup, message files,
     * the preference loop) act on this account only.
     */
    val accountIds: LongArray = longArrayOf(account.id)

    fun deleteAccount() {
        MailBackgroundWork.clearIntervalSync(account)

        AddressManager.cleanAddressDb(context, accountIds)

        val db = DatabaseHelper.getInstance(context).writableDatabase
        db.beginTransaction()
        // Each step runs on its own; a failure is logged and the remaining steps still run.
        try {
            MailDao.folderDao.delete(db, "FOLDER", "account_id in (?)", arrayOf(account.id.toString()))
        } catch (e: Throwable) {
            Logger2.error("extension", "tryIgnore", e)
        }
        try {
            MessageDao.instance.deleteByAccount(db, account)
            // Shares a try with the row deletion, so if deleting the rows throws, the message
            // files are not deleted.
            MessageDao.deleteMessageFiles(context, accountIds)
        } catch (e: Throwable) {
            Logger2.error("extension", "tryIgnore", e)
        }
        try {
            MailDao.instance.delete(db, "HISTORY", "account_id in (?)", arrayOf(account.id.toString()))
        } catch (e: Throwable) {
            Logger2.error("extension", "tryIgnore", e)
        }
        try {
            MailDao.instance.delete(db, "ALLOW_IMAGE", "account_id in (?)", arrayOf(account.id.toString()))
        } catch (e: Throwable) {
            Logger2.error("extension", "tryIgnore", e)
        }
        try {
            MailDao.instance.delete(db, "DOWNLOADED_MESSAGE", "account_id in (?)", arrayOf(account.id.toString()))
        } catch (e: Throwable) {
            Logger2.error("extension", "tryIgnore", e)
        }
        // Reached even when some steps failed, so rows deleted before a failure are committed
        // rather than rolled back.
        db.setTransactionSuccessful()
        db.endTransaction()

        val reminderDao = ReminderDao.INSTANCE
        // Runs after the transaction ends, through the reminder DAO's own database handle.
        reminderDao.deleteAll(account.id, reminderDao.getReadableDatabase(context))

        EnvManager.getInstance()
        for (id in accountIds) {
            val accountPrefsFilename = AccountSettings.getEnvAccountFileName(id)
            PreferenceUtils.clearGroup(context, accountPrefsFilename)
        }

        MailBackgroundWork.clearIntervalSync(account)
    }
}
