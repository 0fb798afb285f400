package app.login2

/**
 * The login screen that hosts the login fragments: the fragments switch between the full and the
 * simple login, show loading and hand the result back through it.
 */
interface LoginBridgeListener {
    fun showLoginFragment(simple: Boolean)

    fun showLoading()

    fun hideLoading()

    fun finishWithResult()
}
