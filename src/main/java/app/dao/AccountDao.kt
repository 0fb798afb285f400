/*
 * Maps rows of the account table to Account objects and writes accounts back. ACCOUNT_QUERY fixes
 * the column order that fromCursor reads by position, so the two must change together. getAll runs
 * that query and passes each row to fromCursor. Secret columns go through decryptData, which picks
 * a path from the row's encrypted flag. insert stores a new row and then calls update to save a
 * color index taken from AccountColor.cache, so update relies on the id that insert has just set.
 */
package app.dao

import android.annotation.SuppressLint
import android.content.Context
import android.database.Cursor
import android.database.SQLException
import android.text.TextUtils
import account.AccountColor
import app.device.CipherManager
import app.ui.Logger2
import app.folder.MailTextUtils.formatWithLocale
import auth.token.TokenType
import net.daum.android.mail.legacy.model.Account

object AccountDao : AbstractDAO() {

    private val QUERY_COUNT = formatWithLocale("SELECT %s FROM account limit 0, 1", "_id")

    /**
     * Column 0 is _id and the 23 placeholders fill indexes 1 to 23. The n-th name in this list is
     * read at cursor index n, so encrypted is index 7 and push_enabled is index 23.
     */
    val ACCOUNT_QUERY = "SELECT _id, " + formatWithLocale(
        "%s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s",
        "email",
        "name",
        "nickname",
        "userid",
        "uid",
        "kakao_account_id",
        "encrypted",
        "token",
        "account_type",
        "incoming_userid",
        "incoming_password",
        "incoming_host",
        "incoming_port",
        "incoming_security",
        "incoming_type",
        "smtp_userid",
        "smtp_password",
        "smtp_host",
        "smtp_port",
        "smtp_security",
        "color_index",
        "delete_email_server",
        "push_enabled"
    ) + " FROM account"

    /**
     * Reads the current row by fixed index, so the cursor must come from ACCOUNT_QUERY and already
     * stand on a row.
     */
    fun fromCursor(cursor: Cursor): Account {
        val account = Account()
        account.id = cursor.getLong(0)
        account.email = cursor.getString(1)
        account.description = cursor.getString(2)
        account.name = cursor.getString(3)
        account.userid = cursor.getString(4)
        account.daumUserId = cursor.getString(5)
        account.kakaoAccountId = cursor.getString(6)
        val encrypted = cursor.getInt(7)
        val token = cursor.getString(8)
        // A null or empty token is stored as read; a non-empty one is decrypted according to the
        // encrypted flag from index 7.
        if (!TextUtils.isEmpty(token))
            account.token = decryptData(encrypted, token)
        else
            account.token = token

        // Any type string not listed here, null included, becomes TokenType.UNKNOWN.
        account.accountType = when (cursor.getString(9)) {
            "oauth" -> TokenType.OAUTH
            "daum_cookie" -> TokenType.DAUM_COOKIE
            "daum_cookie_itg" -> TokenType.DAUM_COMBINED_COOKIE
            "kakao_token" -> TokenType.KAKAO_OAUTH_TOKEN
            "plain" -> TokenType.PLAIN
            else -> TokenType.UNKNOWN
        }
        account.incomingUserid = cursor.getString(10)
        val incoming_password = cursor.getString(11)
        // Unlike the token, the incoming password always goes through decryptData, so a null or
        // empty column yields an empty string.
        account.incomingPassword = decryptData(encrypted, incoming_password)
        account.incomingHost = cursor.getString(12)
        account.incomingPort = (cursor.getInt(13))
        account.incomingSecurity = cursor.getString(14)
        account.incomingType = (cursor.getInt(15))
        account.smtpUserid = cursor.getString(16)
        val smtp_password = cursor.getString(17)
        // A null smtp_password leaves smtpPassword unset. When the stored text equals the stored
        // incoming text, the decrypted incoming value is reused instead of decrypting again.
        if (smtp_password != null) {
            if (smtp_password == incoming_password)
                account.smtpPassword = account.incomingPassword
            else
                account.smtpPassword = decryptData(encrypted, smtp_password)
        }
        account.smtpHost = cursor.getString(18)
        account.smtpPort = cursor.getInt(19)
        account.smtpSecurity = cursor.getString(20)
        account.colorIndex = cursor.getInt(21)
        account.isDeleteEmailServer = (cursor.getInt(22) != 0)
        account.setSupportImapIdle(cursor.getInt(23) != 0)
        return account
    }


    @SuppressLint("Recycle")
    fun getAll(context: Context): ArrayList<Account> {
        val db = getWritableDatabase(context)
        var cursor: Cursor? = null
        val arrayList = ArrayList<Account>()
        try {
            // rawQuery2 may return null; the loop is then skipped and an empty list is returned.
            cursor = rawQuery2(db, ACCOUNT_QUERY, null)
            while (cursor != null && cursor.moveToNext()) {
                arrayList.add(fromCursor(cursor))
            }
        } finally {
            // Closing in finally releases the cursor even when fromCursor throws partway through.
            if (cursor != null) {
                cursor.close()
            }
        }
        return arrayList
    }

    fun insert(context: Context, account: Account): Long {
        val id = insert(getReadableDatabase(context), "account", account.getContentValues(context))
        account.id = id
        // take the first color that is not yet bound to an account
        var colorIndex = -1
        // Example: if the cache holds colors bound to account ids 3, 0 and 0, the second entry's
        // colorIndex is taken. If every entry has a positive accountId, -1 is saved.
        for (accountColor in AccountColor.cache) {
            if (accountColor.accountId > 0)
                continue

            colorIndex = accountColor.colorIndex
            break
        }
        account.colorIndex = colorIndex
        update(context, account)
        // The insert id is returned whether or not the color update succeeds.
        return id
    }

    fun update(context: Context, account: Account): Long {
        val db = getReadableDatabase(context)
        // Success means exactly one row matched _id. Zero matches or an SQLException, which is
        // logged as a crash report, both give -1.
        try {
            if (update(
                    db,
                    "account",
                    account.getContentValues(context),
                    "_id=?",
                    arrayOf(account.id.toString())
                ) == 1
            ) {
                return account.id
            }
        } catch (e: SQLException) {
            Logger2.writeCrashReport("AccountDAO", "CANNOT_UPDATE_ACCOUNT", e)
        }

        return -1
    }

    /**
     * Null or empty input gives an empty string. Flags 1 and 2 decrypt through the CipherManager
     * instance, while 0 or any other value returns the data unchanged. A null decrypt result is
     * logged and returned as null.
     */
    fun decryptData(encrypted: Int, data: String?) : String? {
        var result: String? = null
        if (!TextUtils.isEmpty(data)) {
            when(encrypted) {
                1, 2 -> {
                    result = (CipherManager.lazyInstance.value as CipherManager).decrypt(data!!)
                }
                0 -> {
                    result = data
                }
                else -> {
                    result = data
                }
            }
            if (result == null) {
                Logger2.error("data decrpyt fail")
            }
        } else {
            result = ""
        }
        return result
    }
}
