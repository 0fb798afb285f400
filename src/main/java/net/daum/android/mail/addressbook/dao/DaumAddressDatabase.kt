package net.daum.android.mail.addressbook.dao

import app.mail.sync5.ConstraintTrackers
import app.mail.sync5.MailSessionStore
import app.mail.sync5.SentAddressDao
import androidx.room.RoomDatabase
import roomhelper.DatabaseLock

/**
 * Room database exposing four DAOs. The generated subclass builds each DAO once and returns that
 * same instance afterwards.
 */
abstract class DaumAddressDatabase : RoomDatabase() {

    abstract fun addressDao(): MailSessionStore

    abstract fun groupDao(): ConstraintTrackers

    abstract fun sentAddressDao(): SentAddressDao

    abstract fun groupMapDao(): GroupMapDao

    companion object {

        @JvmField
        var instance: DaumAddressDatabase? = null

        @JvmField
        val lock = DatabaseLock(1)
    }
}
