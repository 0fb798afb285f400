package app.login

import app.preference.PreferenceUtils
import app.update.EnvManager

/**
 * Any phase without its own branch falls back to the unprefixed host.
 */
class ServerHosts2(phase: ServerEnvironment) {
    /**
     * The portal login host; it also serves the web login pages and the /accounts paths. The
     * customLoginHost setting (host[:port]) names another login server, such as one on this machine.
     */
    val host: String get() = customLoginHost() ?: loginHost

    /**
     * The unified (messenger) account host: its login, logout and web login pages.
     */
    val unifiedAccountsHost: String get() = messengerAccountsHost

    val unifiedAuthHost: String get() = messengerAuthHost

    val authHost: String get() = messengerAuthHost

    /**
     * The OAuth token endpoint (/oauth/token) of KakaoAuthApi lives on the kauth host.
     */
    val apiHost: String get() = customLoginHost() ?: messengerKauthHost

    private fun customLoginHost(): String? = EnvManager.getInstance().application
        ?.let { PreferenceUtils.getString(it, "default", "customLoginHost", "") }?.takeIf { it.isNotBlank() }

    val loginHost: String
    val accountsHost: String
    val csHost: String
    val messengerAccountsHost: String
    val messengerAuthHost: String
    val messengerKauthHost: String
    val messengerApiHost: String
    init {
        // Login and accounts have no CBT branch, so CBT gets unprefixed hosts here, while the
        // messenger hosts get beta- prefixes.
        loginHost = when (phase) {
            ServerEnvironment.DEV -> "dev-logins.portal.example"
            ServerEnvironment.SANDBOX -> "sandbox-logins.portal.example"
            else -> "logins.portal.example"
        }
        accountsHost = when (phase) {
            ServerEnvironment.DEV -> "dev-accounts.portal.example"
            ServerEnvironment.SANDBOX -> "sandbox-accounts.portal.example"
            else -> "accounts.portal.example"
        }
        // Only SANDBOX gets its own cs host; DEV shares the unprefixed one.
        csHost = when (phase) {
            ServerEnvironment.SANDBOX -> "cs.dev.portal.example"
            else -> "cs.portal.example"
        }
        messengerAccountsHost = when (phase) {
            // Messenger hosts prefix DEV with alpha-, whereas portal hosts use dev-.
            ServerEnvironment.DEV -> "alpha-accounts.messenger.example"
            ServerEnvironment.SANDBOX -> "sandbox-accounts.messenger.example"
            ServerEnvironment.CBT -> "beta-accounts.messenger.example"
            else -> "accounts.messenger.example"
        }
        messengerAuthHost = when (phase) {
            ServerEnvironment.DEV -> "alpha-auth.messenger.example"
            ServerEnvironment.SANDBOX -> "sandbox-auth.messenger.example"
            ServerEnvironment.CBT -> "beta-auth.messenger.example"
            else -> "auth.messenger.example"
        }
        messengerKauthHost = when (phase) {
            ServerEnvironment.DEV -> "alpha-kauth.messenger.example"
            ServerEnvironment.SANDBOX -> "sandbox-kauth.messenger.example"
            ServerEnvironment.CBT -> "beta-kauth.messenger.example"
            else -> "kauth.messenger.example"
        }
        messengerApiHost = when (phase) {
            ServerEnvironment.DEV -> "alpha-kapi.messenger.example"
            ServerEnvironment.SANDBOX -> "sandbox-kapi.messenger.example"
            ServerEnvironment.CBT -> "beta-kapi.messenger.example"
            else -> "kapi.messenger.example"
        }
    }
}
