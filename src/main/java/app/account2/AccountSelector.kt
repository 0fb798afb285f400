/*
 * Maps a fixed integer kind to a function over Any?. Kinds 0 to 7 cast the input to ServerHosts2
 * and return one of its hosts; any other kind casts it to String and escapes each dot for use in a
 * regex. A wrong input type throws ClassCastException. The companion keeps one shared instance per
 * kind, which LoginUrls passes to its host matching.
 */
package app.account2

import app.login.ServerHosts2

class AccountSelector(private val selectorType: Int) : (Any?) -> Any? {

    /////////////////////////////////////////////////////////////////////
    // Override methods

    override fun invoke(input: Any?): Any = when (selectorType) {
        in 0..7 -> (input as ServerHosts2).select()
        else -> (input as String).replace(".", "\\.")
    }

    /////////////////////////////////////////////////////////////////////
    // Methods

    private fun ServerHosts2.select(): String = when (selectorType) {
        // Several kinds share a host: for example kinds 4, 5 and 6 all give unifiedAccountsHost,
        // and 7 falls through to unifiedAuthHost.
        0 -> accountsHost
        1, 2, 3 -> loginHost
        4, 5, 6 -> unifiedAccountsHost
        else -> unifiedAuthHost
    }

    /////////////////////////////////////////////////////////////////////
    // Companion object

    companion object {
        val labelSelector = AccountSelector(0)
        val idSelector = AccountSelector(1)
        val accountsPathSelector = AccountSelector(2)
        val emailSelector = AccountSelector(3)
        val loginHostSelector = AccountSelector(4)
        val logoutHostSelector = AccountSelector(5)
        val webloginHostSelector = AccountSelector(6)
        val domainSelector = AccountSelector(7)
        val dotEscaper = AccountSelector(8)
    }
}
