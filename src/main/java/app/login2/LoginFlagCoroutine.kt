/*
 * Suspend function object that shows the SimpleLoginFragment listener's loading indicator on true
 * and hides it on false; a null listener does nothing.
 */
package app.login2

/**
 * SimpleLoginFragment 로딩 표시 코루틴
 */
class LoginFlagCoroutine(val owner: SimpleLoginFragment) : suspend (Boolean) -> Unit {
    override suspend fun invoke(enabled: Boolean) {
        val listener = owner.listener
        if (enabled) {
            if (listener != null) {
                listener.showLoading()
            }
        } else if (listener != null) {
            listener.hideLoading()
        }
    }
}
