package google

/**
 * What a Google sign-in hands to the account setup: profile = (display name, email address) of the
 * signed-in Google account, credential = (password, OAuth access token) used for IMAP/SMTP.
 */
data class GoogleAccountResult(val profile: Pair<*, *>, val credential: Pair<*, *>)
