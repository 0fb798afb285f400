/*
 * Unchecked login failure carrying an error code, an optional title, buttons and a redirect URL.
 */
package app.login

class LoginException constructor (val errorCode: AccountError = AccountError.FAILED, message: String? = null, cause: Throwable? = null, val title: String? = null, val buttons: List<KeyValuePair> = emptyList(), val redirectUrl: String? = null) : RuntimeException(message, cause)
