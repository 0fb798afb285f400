package account2

import app.login.SimpleAccount

/**
 * The stored-account form of a signed-in account: the login id is the account name and
 * useMessengerApp is kept as its "true"/"false" text, as AccountMigrator stores it.
 */
fun SimpleAccount.toItgModel(): AccountManagerModel = AccountManagerModel(
    id = loginId,
    token = token ?: "",
    associatedDaumId = portalId,
    useKakaoTalk = useMessengerApp.toString(),
    appKey = appKey,
    signingKeyHash = signingKeyHash,
    kaHeader = kaHeader,
    accountId = accountId
)
