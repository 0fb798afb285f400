/*
 * Serves attachment files by URI and does nothing else. openFile and getType both accept only a
 * two-segment path that starts with "attachment". Each reads the trailing id with
 * ContentUris.parseId and looks the attachment up through MessageDao. openFile opens the file at
 * the attachment's directory path read only, and getType returns the attachment's stored content
 * type. The other provider methods return null or zero, and the companion holds the authority and
 * the two base URIs.
 */
package net.daum.android.mail.common.provider

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import app.dao.MessageDao
import java.io.File
import java.io.FileNotFoundException

/**
 * The app's content provider. content://<AUTHORITY>/attachment/<attachmentId> serves the
 * attachment's downloaded file, read only (an attachment's contentUri; the EML viewer opens
 * forwarded .eml attachments through it). NOTIFY_URI is where count changes (widgets, badge) are
 * announced. Nothing is queried, inserted, updated or deleted through it.
 */
class MailContentProvider : ContentProvider() {

    override fun onCreate(): Boolean = true

    /**
     * The mode argument is not read, so the file is always opened read only. Every failure (no
     * context, wrong path, unknown id) is reported as FileNotFoundException, with the URI as its
     * message.
     */
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor? {
        val context = context ?: throw FileNotFoundException(uri.toString())
        val segments = uri.pathSegments
        if (segments.size != 2 || segments[0] != "attachment") {
            throw FileNotFoundException(uri.toString())
        }
        val attachment = MessageDao.instance.getAttachment(context, ContentUris.parseId(uri))
            ?: throw FileNotFoundException(uri.toString())
        return ParcelFileDescriptor.open(File(attachment.getAttachDir(context)), ParcelFileDescriptor.MODE_READ_ONLY)
    }

    /**
     * Uses the same path check as openFile, but reports each failure as null instead of throwing.
     */
    override fun getType(uri: Uri): String? {
        val context = context ?: return null
        val segments = uri.pathSegments
        if (segments.size != 2 || segments[0] != "attachment") {
            return null
        }
        return MessageDao.instance.getAttachment(context, ContentUris.parseId(uri))?.contentType
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int = 0

    companion object {
        const val AUTHORITY = "net.daum.android.mail.common.provider.MailContentProvider"

        @JvmField
        val CONTENT_URI: Uri = Uri.parse("content://$AUTHORITY")

        @JvmField
        val NOTIFY_URI: Uri = Uri.withAppendedPath(CONTENT_URI, "notify")
    }
}
