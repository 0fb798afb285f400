/*
 * Fetches the IMAP provider profile through ApiRequester and keeps it in the file named by the
 * constructor. The fetch uses ProviderFetchSuspendLambda, with providerKey as its last-modified
 * source. A JSON string that comes back is saved to the file, and the result of saveText is
 * returned. On NotModifiedException the existing file is returned instead, or null when
 * fileExistsCheck rejects it.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package cinnamon.api

import android.util.Log
import java.io.File
import api.ApiRequester
import api.ResponseLogMapper
import app.folder.FileUtil
import app.sync3.ProviderFetchSuspendLambda
import app.ui.Logger2
import app.ui.model.NotModifiedException
import app.view.animation.takeIfMatch

class ImapProviderProfileLoader(private val filename : String) : suspend () -> Any? {
    override suspend fun invoke(): Any? {
        val providerFile = File(filename)
        // A cached file this small is treated as unusable, so force a full download
        if (providerFile.exists() && providerFile.length() < 100L) {
            ApiRequester.putPreference("providerLastModified", "")
        }
        try {
            // A null response skips the save, so the method returns null.
            return (ApiRequester.request(
                tag = null,
                requestFunctionName = "CinnamonAPI\$Data.imapProviderProfile",
                request = ProviderFetchSuspendLambda(filename),
                lastModified = LastModifiedKey.providerKey,
                logMapper = ResponseLogMapper.JSON_LINE
            ) as String?)?.let { json ->
                FileUtil.saveText(filename, json)
            }
        } catch (notModified: NotModifiedException) {
            // Not modified: fall back to the cached file if it exists
            val file = File(filename).takeIfMatch { ResponseMapper.fileExistsCheck(it) as Boolean }
            // When the file fails the existence check, file is null, so the logged length is null
            // as well.
            val length = file?.length()
            Logger2.printLog(Log.INFO, "CinnamonAPI", " [304 getImapProviderProfile] filename:" + this.filename + " (" + length + ")")
            return file
        }
    }
}
