/*
 * Resets downloaded to 0 on MESSAGE rows where attachment_count and the 4 bit of mail_status
 * disagree. Those are rows with a positive count and the bit clear, or a zero count and the bit
 * set. needsMigration and apply share one preference flag, which reads true until apply stores
 * false. migrate walks each non-POP3 account and passes every matching row to a
 * CursorMigrationAction, whose kind picks the case.
 */
package app.migration

import android.content.Context
import android.database.Cursor
import app.dao.MessageDao
import app.mail.util.MailUtils
import app.preference.PreferenceUtils
import app.ui.Logger2
import app.update.EnvManager
import app.view.animation.forEachRow
import listener.MigrationListener
import net.daum.android.mail.MailApplication
import net.daum.android.mail.legacy.model.Account

public class AttachmentCountMigration : Migration {
    override fun getName(): String = "AttachmentCountMigration"

    /**
     * Progress is not reported; the listener is ignored.
     */
    override fun setListener(listener: MigrationListener?) {
    }

    /**
     * True while the preference flag is unset or true, which covers the first run. It is always
     * true when debugForceLog is set.
     */
    override fun needsMigration(context: Context?): Boolean {
        return MailApplication.debugForceLog ||
            PreferenceUtils.getBoolean(
                EnvManager
                    .getInstance()
                    .application!!,
                "migration",
                "attachmentCountMigrationV1",
                true,
            )
    }

    override fun migrate(context: Context) {
        val dao = MessageDao.instance
        val readableDatabase = dao.getReadableDatabase(context)
        val writeDatabase = dao.getWritableDatabase(context)
        Logger2.verbose("[migration] attachment count migration")
        // POP3 accounts are left out, so their messages keep their current downloaded value.
        val accounts = MailUtils.getAccountManager().getAccounts().filter { account: Account -> !account.isIncomingPop3 }
        for (account in accounts) {
            val query: Cursor =
                readableDatabase.rawQuery(
                    "select * from MESSAGE WHERE attachment_count > 0 and  (mail_status & 4) = 0 and account_id = " +
                        account.id,
                    null,
                )
            // Each query's updates run in their own transaction. If a row update throws,
            // endTransaction runs without setTransactionSuccessful, so that set is rolled back and
            // the exception leaves migrate. use closes the cursor after the transaction ends.
            query.use { cursor ->
                writeDatabase.beginTransaction()
                try {
                    cursor.forEachRow(CursorMigrationAction(writeDatabase, kind = 0))
                    writeDatabase.setTransactionSuccessful()
                } finally {
                    writeDatabase.endTransaction()
                }
            }

            // Second pass for the opposite case. It runs only after the first set has been
            // committed.
            val queryCursor: Cursor =
                readableDatabase.rawQuery(
                    "select * from MESSAGE WHERE attachment_count = 0 and  (mail_status & 4) > 0 and account_id = " +
                        account.id,
                    null,
                )
            queryCursor.use { cursor2 ->
                writeDatabase.beginTransaction()
                try {
                    cursor2.forEachRow(CursorMigrationAction(writeDatabase, kind = 1))
                    writeDatabase.setTransactionSuccessful()
                } finally {
                    writeDatabase.endTransaction()
                }
            }
        }
    }

    /**
     * Clearing the flag stops needsMigration from returning true again, unless debugForceLog is
     * set.
     */
    override fun apply(context: Context) {
        PreferenceUtils.putBoolean(
            EnvManager
                .getInstance()
                .application!!,
            "migration",
            "attachmentCountMigrationV1",
            false,
        )
    }
}
