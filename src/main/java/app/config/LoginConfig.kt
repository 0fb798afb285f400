package app.config

/**
 * Limits of the login refresh (app/login3/LoginRefresher).
 */
object LoginConfig {
    /**
     * How long (ms) a caller waits for a running login refresh before giving up: the SSO token
     * login's own limit (TokenRefresher.SSO_TIMEOUT_MILLIS, 10 s).
     */
    const val REFRESH_WAIT_LIMIT = 10 * 1000L
}
