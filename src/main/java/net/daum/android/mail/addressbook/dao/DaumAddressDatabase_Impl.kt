/*
 * Supplies the concrete Room database for the address book. It opens the SQLite file through
 * RoomOpenHelper with an OpenHelperDelegate, tracks changes to four tables, and hands out DAO
 * instances that are built on first use and then shared. The delegate reports the database's life
 * back through the dispatch methods, and dispatchOpen records the database before initializing the
 * invalidation tracker on it. Each DAO getter pairs a volatile field with a synchronized re-check,
 * so concurrent first callers still end up with one instance. clearAllTables must run off the main
 * thread.
 */
package net.daum.android.mail.addressbook.dao

import addressdao.AddressSqlStatement
import app.mail.sync5.ConstraintTrackers
import app.mail.sync5.MailSessionStore
import app.mail.sync5.MailSyncHelper
import app.mail.sync5.SentAddressDao
import addressdao.SentAddressSqlStatement
import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.RoomOpenHelper
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import java.util.Arrays
import java.util.Collections
import roomadapter.InsertAdapter
import roomadapter.PasswordToggleController
import roomhelper.OpenHelperDelegate

class DaumAddressDatabase_Impl : DaumAddressDatabase() {

    /**
     * Cached DAO, null until the first addressDao() call builds it; volatile so a thread taking
     * the unlocked fast path sees the finished object.
     */
    @Volatile
    @JvmField
    var addressDao: MailSessionStore? = null

    @Volatile
    @JvmField
    var groupDao: ConstraintTrackers? = null

    @Volatile
    @JvmField
    var sentAddressDao: SentAddressDao? = null

    @Volatile
    @JvmField
    var groupMapDao: GroupMapDao? = null

    /**
     * Observers registered for any of the four named tables are notified when writes touch them;
     * the two empty maps mean there are no shadow tables or views.
     */
    override fun createInvalidationTracker(): InvalidationTracker {
        return InvalidationTracker(
            this,
            HashMap(0),
            HashMap(0),
            "DAUM_ADDRESS",
            "DAUM_ADDRESS_GROUP",
            "DAUM_ADDRESS_GROUP_MAP",
            "SENT_ADDRESS"
        )
    }

    /**
     * RoomOpenHelper receives the delegate together with the two identity hash strings, which Room
     * checks against the identity recorded in an existing database file when it opens it.
     */
    override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
        val callback = RoomOpenHelper(
            config,
            OpenHelperDelegate(this, 3, 1),
            "9b2ac08f9ea18dd7bcab6f91872a8d67",
            "40fb9189cce5dd3e4b8c40bc4b391608"
        )
        val configuration = SupportSQLiteOpenHelper.Configuration.builder(config.context)
            .name(config.name)
            .callback(callback)
            .build()
        return config.sqliteOpenHelperFactory.create(configuration)
    }

    /**
     * Empties every table in one transaction, then checkpoints the log and compacts the file
     * (outside a transaction only).
     */
    override fun clearAllTables() {
        super.assertNotMainThread()
        val db = super.openHelper.writableDatabase
        // If any DELETE throws, setTransactionSuccessful is skipped, so endTransaction rolls back
        // all four deletes; the checkpoint still runs and the exception propagates.
        try {
            super.beginTransaction()
            db.execSQL("DELETE FROM `DAUM_ADDRESS`")
            db.execSQL("DELETE FROM `DAUM_ADDRESS_GROUP`")
            db.execSQL("DELETE FROM `DAUM_ADDRESS_GROUP_MAP`")
            db.execSQL("DELETE FROM `SENT_ADDRESS`")
            super.setTransactionSuccessful()
        } finally {
            super.endTransaction()
            db.query("PRAGMA wal_checkpoint(FULL)").close()
            // SQLite refuses VACUUM inside a transaction, so it is skipped when an outer
            // transaction is still open on this connection.
            if (!db.inTransaction()) {
                db.execSQL("VACUUM")
            }
        }
    }

    /** The open helper's delegate (OpenHelperDelegate) reports the database's life through these. */
    fun dispatchCreate(db: SupportSQLiteDatabase) {
        mCallbacks?.forEach { it.onCreate(db) }
    }

    fun dispatchOpen(db: SupportSQLiteDatabase) {
        // The database must be stored before the tracker is initialized, and the tracker must be
        // ready before onOpen callbacks can issue queries.
        mDatabase = db
        internalInitInvalidationTracker(db)
        mCallbacks?.forEach { it.onOpen(db) }
    }

    fun dispatchDestructiveMigration(db: SupportSQLiteDatabase) {
        mCallbacks?.forEach { it.onDestructiveMigration(db) }
    }

    override fun getAutoMigrations(
        autoMigrationSpecs: Map<Class<out AutoMigrationSpec>, AutoMigrationSpec>
    ): List<Migration> {
        // No automatic migrations are declared, so any schema upgrade relies on migrations
        // supplied elsewhere in the configuration.
        return Arrays.asList<Migration>()
    }

    override fun getRequiredAutoMigrationSpecs(): Set<Class<out AutoMigrationSpec>> {
        return HashSet()
    }

    /**
     * Each listed class is mapped to an empty list, meaning none of them requires a type
     * converter.
     */
    override fun getRequiredTypeConverters(): Map<Class<*>, List<Class<*>>> {
        val hashMap = HashMap<Class<*>, List<Class<*>>>()
        hashMap.put(MailSessionStore::class.java, Collections.emptyList())
        hashMap.put(ConstraintTrackers::class.java, Collections.emptyList())
        hashMap.put(SentAddressDao::class.java, Collections.emptyList())
        hashMap.put(MailSyncHelper::class.java, Collections.emptyList())
        return hashMap
    }

    override fun addressDao(): MailSessionStore {
        // Fast path: one volatile read, with no locking once the DAO exists.
        val current = addressDao
        if (current != null) {
            return current
        }
        synchronized(this) {
            // Re-checked under the lock because another thread may have built the DAO between the
            // first check and entering synchronized.
            if (addressDao == null) {
                val dao = MailSessionStore()
                dao.database = this
                dao.insertAdapter = InsertAdapter(dao, this, 7)
                dao.transaction = PasswordToggleController(dao, this, 1)
                dao.cache = AddressSqlStatement(this, 0)
                dao.lock = AddressSqlStatement(this, 1)
                // The field is assigned only after every member has been wired, so no thread on
                // the fast path can observe a half-configured DAO.
                addressDao = dao
            }
            return addressDao!!
        }
    }

    override fun groupDao(): ConstraintTrackers {
        val current = groupDao
        if (current != null) {
            return current
        }
        synchronized(this) {
            if (groupDao == null) {
                groupDao = ConstraintTrackers(this)
            }
            return groupDao!!
        }
    }

    override fun groupMapDao(): GroupMapDao {
        val current = groupMapDao
        if (current != null) {
            return current
        }
        synchronized(this) {
            if (groupMapDao == null) {
                groupMapDao = GroupMapDao(this)
            }
            return groupMapDao!!
        }
    }

    override fun sentAddressDao(): SentAddressDao {
        val current = sentAddressDao
        if (current != null) {
            return current
        }
        synchronized(this) {
            if (sentAddressDao == null) {
                // Same publish-after-wiring order as addressDao(): the DAO and its insert adapter
                // and both statements are fully set before the field is assigned.
                val dao = SentAddressDao(0)
                dao.database = this
                dao.insertAdapter = InsertAdapter(dao, this, 9)
                dao.firstStatement = SentAddressSqlStatement(this, 0)
                dao.secondStatement = SentAddressSqlStatement(this, 1)
                sentAddressDao = dao
            }
            return sentAddressDao!!
        }
    }
}
