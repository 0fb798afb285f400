package net.daum.android.mail.command.cinnamon.api

internal object ProviderLastModifiedKey : () -> String {
      /**
       * Must match the literal that ImapProviderProfileLoader clears when the cached file is
       * small.
       */
      override fun invoke(): String = "providerLastModified"
}
