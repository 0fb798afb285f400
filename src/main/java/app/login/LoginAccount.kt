/*
 * Holds the identifiers, validity term and flags of one logged-in account.
 */
package app.login

data class LoginAccount(val loginId: String, val userId: String?, val portalId: String?, val messengerAccountId: String?, val messengerEmailId: String?, val termOfLoginValidity: Long, val isSimpleAccount: Boolean, val useMessengerApp: Boolean)
