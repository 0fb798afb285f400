/*
 * Plain value holder for a simple account's login id, token, keys and messenger flag.
 */
package app.login

data class SimpleAccount(val loginId: String,
                         val portalId: String?,
                         val token: String?,
                         val appKey: String?,
                         val signingKeyHash: String?,
                         val useMessengerApp: Boolean,
                         val kaHeader: String?,
                         val accountId: String?) {

    /**
     * Replaces the generated toString to set the field order, with useMessengerApp listed before
     * appKey.
     */
    override fun toString(): String =
        "SimpleAccount(loginId=$loginId, portalId=$portalId, token=$token, useMessengerApp=$useMessengerApp, appKey=$appKey, signingKeyHash=$signingKeyHash, kaHeader=$kaHeader, accountId=$accountId)"
}
