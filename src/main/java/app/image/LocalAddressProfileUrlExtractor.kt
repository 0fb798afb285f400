/*
 * Finds a contact photo for an email in the device's contacts provider and runs only when
 * READ_CONTACTS is granted. extractUrl tries the email first, then an alternate form from
 * EmailUtils. fromEmail scans the matching Email rows and takes a row's photo URI, or falls back
 * to fromContactId to read the thumbnail from the contact itself. Each result carries the
 * contact's last-updated timestamp as its version, so editing the contact changes the version.
 * Cursor reads that throw go through tryOrNull and become null.
 */
package app.image

import android.content.pm.PackageManager
import android.util.Log
import android.Manifest
import android.content.ContentUris
import android.database.Cursor
import android.provider.ContactsContract
import app.mail.util.MailUtils
import androidx.core.content.ContextCompat
import app.ui.Logger2
import app.ui.model.NotModifiedException
import app.write.address.EmailUtils
import profile.extract.ProfileExtractRequestModel
import profile.extract.ProfileExtractResponseModel
import java.util.Calendar

class LocalAddressProfileUrlExtractor() : CacheEntryStore {

    private val cal: Calendar = Calendar.getInstance()
    private val curYear = cal.get(Calendar.YEAR)
    private val curMonth = cal.get(Calendar.MONTH)
    private val context = MailUtils.getApplicationInstance().applicationContext

    override fun accepts(request: ProfileExtractRequestModel): Boolean {
        // Without the contacts permission this extractor is skipped.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED
    }

    override fun extractUrl(request: ProfileExtractRequestModel): ProfileExtractResponseModel? {
        // The alternate address is queried only when the first lookup gives null, and it is
        // skipped when getAlternateEmail returns null.
        return fromEmail(request.email) ?: EmailUtils.getAlternateEmail(request.email)?.let { fromEmail(it) }
    }

    fun fromContactId(uid: Long): ProfileExtractResponseModel? {
        // A uid of -1L is answered with null without any query.
        if (uid == -1L) return null
        val cursor = context.getContentResolver().query(
            ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, uid), arrayOf(
            ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.Contacts.DISPLAY_NAME_ALTERNATIVE,
                ContactsContract.Contacts.PHOTO_THUMBNAIL_URI,
                ContactsContract.Contacts.CONTACT_LAST_UPDATED_TIMESTAMP
        ), null, null, null)
        cursor?.use {
            if (it.moveToFirst()) {
                // "photo_thumb_uri" is the column named by Contacts.PHOTO_THUMBNAIL_URI; a failed
                // read gives null and so no result.
                val photoUri = it.tryOrNull { getString(getColumnIndex("photo_thumb_uri")) }
                if (photoUri != null) {
                    // Only the first row is read, and the timestamp is read without tryOrNull, so
                    // a failure there propagates to the caller.
                    val version: String = it.getString(it.getColumnIndex("contact_last_updated_timestamp"))
                    return ProfileExtractResponseModel(photoUri, version)
                }
            }
        }
        return null
    }

    fun fromEmail(email: String): ProfileExtractResponseModel? {
        // The email is bound as a LIKE pattern. SQLite therefore compares ASCII
        // case-insensitively, and any '%' or '_' in the address is escaped to match literally.
        val cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, arrayOf(
            ContactsContract.CommonDataKinds.Email.CONTACT_ID,
            ContactsContract.CommonDataKinds.Email.PHOTO_URI,
            ContactsContract.CommonDataKinds.Email.DISPLAY_NAME_ALTERNATIVE,
            "contact_last_updated_timestamp"
        ), ContactsContract.CommonDataKinds.Email.DATA + " LIKE ? ESCAPE '\\'", arrayOf(email.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_")), null)
        cursor?.use {
            if (it.moveToFirst()) {
                // Rows are tried in order until one yields a photo, either directly or through its
                // contact, so if the first matching row has no photo anywhere, the second is still
                // checked.
                do {
                    val photoUri = it.tryOrNull { getString(getColumnIndex(ContactsContract.CommonDataKinds.Email.PHOTO_URI)) }
                    if (photoUri != null) {
                        Logger2.printLog(Log.VERBOSE, TAG, "email_content_uri $email => uri=$photoUri")
                        // photo found: return it with the contact's last-updated timestamp as version
                        val version: String = it.getString(it.getColumnIndex("contact_last_updated_timestamp"))
                        return ProfileExtractResponseModel(photoUri, version)
                    } else {
                        val uid = it.tryOrNull { getLong(getColumnIndex(ContactsContract.CommonDataKinds.Email.CONTACT_ID)) }
                        val extracted: ProfileExtractResponseModel?
                        if (null != uid) {
                            // fromContactId opens its own cursor while this one is still open.
                            extracted = fromContactId(uid)
                            extracted?.let { uri ->
                                Logger2.printLog(Log.VERBOSE, TAG, "contact_contract_uri $email => uri=$uri")
                                // photo found through the contact entry
                                return uri
                            }
                        }
                    }
                } while (it.moveToNext())
            }
        }
        return null
    }

    companion object {
        private const val TAG = "LocalAddressProfileUrlExtractor"
    }
}

// Runs the block on the cursor and logs and swallows any failure, returning null instead.
private inline fun <T> Cursor.tryOrNull(block: Cursor.() -> T): T? {
    return try {
        block()
    } catch (e: Throwable) {
        // NotModifiedException goes to debug output and every other Throwable to error output;
        // both end in null.
        if (e is NotModifiedException) {
            Logger2.debug("extension", "tryOrNull " + e.localizedMessage)
        } else {
            Logger2.error("extension", "tryOrNull", e)
        }
        null
    }
}
