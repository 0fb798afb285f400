package account2

/**
 * The last signed-in account as AccountStorage keeps it (Gson JSON under "last_login_account").
 * daumId is the login id and associatedDaumId the portal id linked to it.
 */
data class CinnamonApi(
    val daumId: String,
    val userId: String?,
    val associatedDaumId: String?,
    val kakaoEmailId: String?,
    val accountId: String?,
    val termOfLoginValidity: Long,
    val isSimple: Boolean,
    val useKakaoTalk: Boolean
)
