package app.login

/**
 * The answer of a token refresh: the new access token, and the refresh token to keep. The server
 * sends a new refresh token only when the old one is about to run out, so token may be missing.
 */
data class TokenResponse(
    val accessToken: String,
    val token: String?,
)
