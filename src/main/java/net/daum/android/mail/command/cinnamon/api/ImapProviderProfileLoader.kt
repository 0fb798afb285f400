package net.daum.android.mail.command.cinnamon.api

import java.io.File
import filecache.FileCacheWriter
import app.ui.Logger2
import app.ui.model.NotModifiedException

internal class ImapProviderProfileLoader(private val filename: String) : suspend () -> File? {
    override suspend fun invoke(): File? {
        val file = File(filename)
        // Reset the stored last-modified value when the cached profile is missing or under 100 bytes
        if (!file.exists() || file.length() < 100L) {
            // This is the same key ProviderLastModifiedKey hands to wrap below, so it must be
            // cleared before that call.
            ApiWrapper.putPreference("providerLastModified", "")
        }
        return try {
            // A null body saves nothing and returns null. Exceptions other than
            // NotModifiedException reach the caller.
            val respBody = ApiWrapper.wrap(null, "CinnamonAPI\$Data.imapProviderProfile", ImapProviderProfileRequest(filename), ProviderLastModifiedKey)
            respBody?.let { FileCacheWriter.save(filename, it) }
        } catch (e: NotModifiedException) {
            // Not modified: fall back to the cached file if it exists
            val file: File? = File(filename).takeIf(FileExistsPredicate)
            Logger2.debug("CinnamonAPI", " [304 getImapProviderProfile] filename:${filename} (${file?.length()})")
            // Null when no cached file exists.
            file
        }
    }
}
