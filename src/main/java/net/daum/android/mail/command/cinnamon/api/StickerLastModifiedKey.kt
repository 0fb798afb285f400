package net.daum.android.mail.command.cinnamon.api

internal object StickerLastModifiedKey : () -> String {
    /**
     * Fixed key name, in the same form as ProviderLastModifiedKey.
     */
    override fun invoke() = "stickerLastModified"
}
