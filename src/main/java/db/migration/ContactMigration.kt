/*
 * Maps the cursor's current row to a new ContentValues without moving the cursor. The name, email,
 * jaso and regdate columns are copied as strings, and a missing column makes getColumnIndexOrThrow
 * throw.
 */
package db.migration

import android.content.ContentValues
import android.database.Cursor

import app.ui.Logger2

class ContactMigration : (Cursor) -> ContentValues {
    companion object { @JvmField val INSTANCE = ContactMigration() }

    override fun invoke(cursor: Cursor): ContentValues {
        Logger2.info("DBMigration", "[SQL] cursor -> row ${cursor.position}")
        val values = ContentValues()
        values.put("name", cursor.getString(cursor.getColumnIndexOrThrow("name")))
        values.put("email", cursor.getString(cursor.getColumnIndexOrThrow("email")))
        values.put("jaso", cursor.getString(cursor.getColumnIndexOrThrow("jaso")))
        values.put("regdate", cursor.getString(cursor.getColumnIndexOrThrow("regdate")))
        // Both ids are set to 0 for every row rather than read from the cursor.
        values.put("account_id", 0L)
        values.put("address_id", 0L)
        return values
    }
}
