package net.daum.android.mail.command.cinnamon.api

internal object FaviconLastModifiedKey : () -> String {
    /**
     * Fixed key name, in the same form as ProviderLastModifiedKey.
     */
    override fun invoke() = "faviconLastModified"
}
