package callback

import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteStatement
import entity.GroupAddress

/**
 * Insert adapter of the address database, chosen by kind; owner is the DAO that holds it. Kind 8:
 * a row of DAUM_ADDRESS_GROUP (the group DAO's insertGroup), replacing a row of the same id.
 */
class TrackerCallback(private val owner: Any?, database: RoomDatabase, private val kind: Int) :
    EntityInsertionAdapter<GroupAddress>(database) {

    override fun createQuery(): String = when (kind) {
        8 -> "INSERT OR REPLACE INTO `DAUM_ADDRESS_GROUP` (`id`,`account_id`,`group_id`,`name`,`jaso`,`regdate`,`count`," +
            "`represent_email`,`group_type`,`childs`) VALUES (?,?,?,?,?,?,?,?,?,?)"
        else -> throw IllegalStateException("unknown insert kind $kind")
    }

    override fun bind(statement: SupportSQLiteStatement, entity: GroupAddress) {
        val id = entity.id
        if (id == null) statement.bindNull(1) else statement.bindLong(1, id)
        statement.bindLong(2, entity.accountId)
        statement.bindLong(3, entity.groupId)
        bindText(statement, 4, entity.name)
        bindText(statement, 5, entity.jaso)
        statement.bindLong(6, entity.regDate)
        statement.bindLong(7, entity.count)
        bindText(statement, 8, entity.representEmail)
        bindText(statement, 9, entity.groupType)
        bindText(statement, 10, entity.childs)
    }

    private fun bindText(statement: SupportSQLiteStatement, index: Int, value: String?) {
        if (value == null) statement.bindNull(index) else statement.bindString(index, value)
    }
}
