package roomhelper

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Migration of the address database, by kind: kind 1 takes version 2 to 3. The tables only cache
 * the server's address book (every sync deletes an account's rows and stores them again), so the
 * tables are dropped and created anew; the next sync fills them.
 */
class DatabaseLock(kind: Int) : Migration(kind + 1, kind + 2) {

    override fun migrate(db: SupportSQLiteDatabase) {
        OpenHelperDelegate.TABLES.forEach { db.execSQL("DROP TABLE IF EXISTS `$it`") }
        OpenHelperDelegate.CREATE_QUERIES.forEach { db.execSQL(it) }
    }
}
