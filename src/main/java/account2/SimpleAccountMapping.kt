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

/**
 * The signed-in account a stored model describes: the reverse of toItgModel (the account name is
 * the login id, useKakaoTalk "true" means useMessengerApp).
 */
fun AccountManagerModel.toAccountInfo(): SimpleAccount = SimpleAccount(
    loginId = id,
    portalId = associatedDaumId,
    token = token,
    appKey = appKey,
    signingKeyHash = signingKeyHash,
    useMessengerApp = useKakaoTalk == "true",
    kaHeader = kaHeader,
    accountId = accountId
)
