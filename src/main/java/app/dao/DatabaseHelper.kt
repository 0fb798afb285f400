/*
 * Opens the mail database, builds it from an asset script on first use and migrates older schemas
 * step by step up to version 137. getInstance keeps one helper bound to the application context.
 * onUpgrade runs, in ascending order, each numbered step above the stored version and at or below
 * the target. Those steps mix asset scripts, direct SQL and helper routines. addColumn and
 * isDuplicateColumn let add-column steps tolerate a column that already exists, and the same check
 * decides whether a failed upgrade falls back to running the create script.
 */
package app.dao

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log
import app.image.CacheClearer
import app.preference.PreferenceUtils
import app.ui.Logger2
import app.update.EnvManager
import app.mail.util2.MailUtils
import schedule.ReminderManager
import db.migration.*
import kotlin.concurrent.thread
import net.daum.android.mail.legacy.exception.MailWrappedException

class DatabaseHelper(val context: Context) : SQLiteOpenHelper(context, "daummail.db", null, 137) {

    companion object {
        private var instance: DatabaseHelper? = null

        @JvmStatic
        fun getInstance(context: Context): DatabaseHelper {
            // Created on the first call and reused afterwards. Holding the application context
            // keeps no activity alive.
            if (instance == null) {
                instance = DatabaseHelper(context.applicationContext)
            }

            return instance!!
        }

        // true when an upgrade from oldVersion to newVersion passes through step
        fun isUpgradeStep(oldVersion: Int, newVersion: Int, step: Int): Boolean {
            // Example: upgrading from 130 to 137 runs steps 131 through 137. Step 130 is skipped
            // because the database already stands at that version.
            return oldVersion < step && newVersion >= step
        }
    }

    /**
     * Runs every statement of the bundled db/create.sql asset. Any failure is wrapped, reported
     * and rethrown, so callers, onUpgrade's fallback included, receive it.
     */
    override fun onCreate(sqLiteDatabase: SQLiteDatabase) {
        try {
            MailUtils.executeSqlScript(sqLiteDatabase, context.getAssets().open("db/create.sql"))
        } catch (e: Exception) {
            val wEx = MailWrappedException(e)
            Logger2.writeCrashReport("DatabaseHelper", "Failed to create Database", wEx)
            throw wEx
        }

        Logger2.printLog(Log.DEBUG, "DatabaseHelper", "Database oncreate is called.")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        Logger2.printLog(Log.DEBUG, "DatabaseHelper", "DatabaseHelper.onUpgrade $oldVersion => $newVersion")
        try {
            // Versions at or below 100 get no incremental steps: the create script runs on the
            // existing database and the method returns at once.
            if (oldVersion <= 100) {
                onCreate(db)
                Logger2.printLog(Log.INFO, "DatabaseHelper", "migrationSuccess $oldVersion->$newVersion")
                return
            }
            // The steps must stay in ascending order because later ones can rely on tables or
            // columns that earlier ones add. A new version needs a new guarded block here and a
            // higher version number in the constructor.
            if (isUpgradeStep(oldVersion, newVersion, 101)) {
                executeAssetMigration(context, db, 101)
            }
            if (isUpgradeStep(oldVersion, newVersion, 102)) {
                executeAssetMigration(context, db, 102)
            }
            if (isUpgradeStep(oldVersion, newVersion, 103)) {
                executeAssetMigration(context, db, 103)
            }
            if (isUpgradeStep(oldVersion, newVersion, 104)) {
                executeAssetMigration(context, db, 104)
                // Records 1 under the migration preference key threadMigration. The application
                // comes from EnvManager, so it must be set before this step runs.
                PreferenceUtils.putInt(
                    EnvManager.getInstance().application!!,
                    1,
                    "migration",
                    "threadMigration"
                )
            }
            // Either 105 or 106 triggers token encryption, and the OR makes it run once. From 104
            // to 137 both steps are crossed, but encryptAccountTokens is called a single time.
            if (isUpgradeStep(oldVersion, newVersion, 105) || isUpgradeStep(oldVersion, newVersion, 106)) {
                encryptAccountTokens(db)
            }
            if (isUpgradeStep(oldVersion, newVersion, 107)) {
                executeAssetMigration(context, db, 107)
            }
            if (isUpgradeStep(oldVersion, newVersion, 108)) {
                updateAccountColors(context, db)
            }
            if (isUpgradeStep(oldVersion, newVersion, 109)) {
                executeAssetMigration(context, db, 109)
            }
            if (isUpgradeStep(oldVersion, newVersion, 110)) {
                executeAssetMigration(context, db, 110)
            }
            if (isUpgradeStep(oldVersion, newVersion, 111)) {
                executeAssetMigration(context, db, 111)
            }
            if (isUpgradeStep(oldVersion, newVersion, 112)) {
                executeAssetMigration(context, db, 112)
            }
            if (isUpgradeStep(oldVersion, newVersion, 113)) {
                executeAssetMigration(context, db, 113)
            }
            if (isUpgradeStep(oldVersion, newVersion, 114)) {
                Logger2.printLog(Log.VERBOSE, "DatabaseHelper", "do nothing")
            }
            if (isUpgradeStep(oldVersion, newVersion, 115)) {
                executeAssetMigration(context, db, 115)
            }
            if (isUpgradeStep(oldVersion, newVersion, 116)) {
                executeAssetMigration(context, db, 116)
            }
            if (isUpgradeStep(oldVersion, newVersion, 117)) {
                executeAssetMigration(context, db, 117)
            }
            if (isUpgradeStep(oldVersion, newVersion, 118)) {
                executeAssetMigration(context, db, 118)
            }
            if (isUpgradeStep(oldVersion, newVersion, 119)) {
                deleteUndefinedAddressMessages(db)
            }
            if (isUpgradeStep(oldVersion, newVersion, 120)) {
                deleteMessagesById(db)
            }
            if (isUpgradeStep(oldVersion, newVersion, 121)) {
                updateImapIncomingType(db)
            }
            if (isUpgradeStep(oldVersion, newVersion, 122)) {
                executeAssetMigration(context, db, 122)
            }
            if (isUpgradeStep(oldVersion, newVersion, 123)) {
                db.execSQL("DROP TABLE IF EXISTS SOLADDRESS")
                // Cache clearing runs on a separately started thread, so it proceeds in parallel
                // with the remaining steps, and its outcome does not affect the upgrade.
                thread(name = "removeOldCacheFile", start = true, block = { CacheClearer.CLEAR_CACHE() })
            }
            if (isUpgradeStep(oldVersion, newVersion, 124)) {
                executeAssetMigration(context, db, 124)
            }
            if (isUpgradeStep(oldVersion, newVersion, 125)) {
                executeAssetMigration(context, db, 125)
            }
            if (isUpgradeStep(oldVersion, newVersion, 126)) {
                rebuildMessageTable(db)
            }
            if (isUpgradeStep(oldVersion, newVersion, 127)) {
                // Going through addColumn keeps this step from failing when the column is already
                // there.
                addColumn(db, "alter table PUSH_MESSAGE add column mail_id text;")
            }
            if (isUpgradeStep(oldVersion, newVersion, 128)) {
                ReminderManager.initReminder(context)
            }
            if (isUpgradeStep(oldVersion, newVersion, 129)) {
                addColumn(db, "alter table WRITEENTITY add column reservation_time text;")
            }
            if (isUpgradeStep(oldVersion, newVersion, 130)) {
                addColumn(db, "alter table MESSAGE add column is_pretend boolean default 0;")
            }
            if (isUpgradeStep(oldVersion, newVersion, 131)) {
                rebuildMessageTableV2(db)
            }
            if (isUpgradeStep(oldVersion, newVersion, 132)) {
                addColumn(db, "alter table MESSAGE add column spam_link_hashcode text;")
            }
            if (isUpgradeStep(oldVersion, newVersion, 133)) {
                // Each column is added by its own call, so one that is already present does not
                // stop the others.
                addColumn(db, "alter table BIG_ATTACHMENT add column name text;");
                addColumn(db, "alter table BIG_ATTACHMENT add column url text;");
                addColumn(db, "alter table BIG_ATTACHMENT add column insert_time integer default 0;");
            }
            if (isUpgradeStep(oldVersion, newVersion, 134)) {
                renameAccountColumns(db)
            }
            if (isUpgradeStep(oldVersion, newVersion, 135)) {
                addAccountColorIndex(context, db)
            }
            if (isUpgradeStep(oldVersion, newVersion, 136)) {
                addColumn(db, "alter table PUSH_MESSAGE add column folder_id text;")
                Logger2.printLog(Log.INFO, "DatabaseUtil", "[SQL] 136 migration done")
            }
            if (isUpgradeStep(oldVersion, newVersion, 137)) {
                createRecentContactTable(db)
            }
            Logger2.printLog(Log.INFO, "DatabaseHelper", "migrationSuccess $oldVersion->$newVersion")
        } catch (e: Exception) {
            val wEx = MailWrappedException(e)
            Logger2.error("DatabaseHelper", "Failed to migrate Database $oldVersion -> $newVersion", wEx)
            // an already existing column keeps the schema; any other failure recreates it
            if (!isDuplicateColumn(e)) {
                // onCreate can itself throw, and that exception leaves onUpgrade uncaught.
                onCreate(db)
            }
        }
    }

    // runs an add-column statement; a column that already exists is left as it is
    private fun addColumn(db: SQLiteDatabase, sql: String) {
        try {
            db.execSQL(sql)
        } catch (e: SQLiteException) {
            // Any other SQLite error is rethrown and reaches onUpgrade's catch block.
            if (!isDuplicateColumn(e)) throw e
        }
    }

    /**
     * Matches the message prefix SQLite gives when ALTER TABLE adds a column name that already
     * exists. Other exception types never match.
     */
    private fun isDuplicateColumn(e: Exception) = e is SQLiteException && e.message?.startsWith("duplicate column name") == true
}
