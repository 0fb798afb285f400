package app.login2

/**
 * Example: "+1 2 3" becomes "+123"; "a b" stays "a b".
 */
data class LoginBridgeUiState(val kakaoLoginId: String?, val isLoading: Boolean, val result: UiState?) {
	/** The login id with spaces removed when it starts with '+'; other ids are returned unchanged. */
	val normalizedLoginId: String?
		get() = kakaoLoginId?.let { if (it.matches(Regex("^\\+.+"))) it.replace(" ", "") else it }
}
