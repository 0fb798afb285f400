/*
 * Holds one account's fields as a data class; only id and token are non-null.
 */
package account2

data class AccountManagerModel(
    val id: String,
    val token: String,
    val associatedDaumId: String?,
    val useKakaoTalk: String?,
    val appKey: String?,
    val signingKeyHash: String?,
    val kaHeader: String?,
    val accountId: String?,
)
