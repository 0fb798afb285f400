/*
 * Packs several small stream callbacks into one class chosen by kind: three error loggers with
 * different tags (0, 2, 3), a test for the Daum address source (1), a char-to-string map (4), a
 * String cast (5), and the suggest-key getter for any other kind.
 */
package app.address

import app.ui.Logger2
import mail.address.AddressSource
import net.daum.android.mail.addressbook.model.AddressItem

internal class AddressLogLambda(
    private val kind: Int
) : Function1<Any?, Any?> {

    override fun invoke(param: Any?): Any? = when (kind) {
        0 -> {
            val error = param as Throwable
            Logger2.error("AddressPresenter", "getAddressDataAndRefresh", error)
            Unit
        }
        1 -> {
            val addressSource = param as AddressSource
            // Identity comparison that returns a Boolean, so this instance fits a filter
            // predicate.
            addressSource === AddressSource.DAUM_ADDRESS
        }
        2 -> {
            val error = param as Throwable
            Logger2.error("AddressPresenter", "registerAddressDataObserver", error)
            Unit
        }
        3 -> {
            val error = param as Throwable
            Logger2.error("DaumAddressManager", "updateAddress defaultSubscriber", error)
            Unit
        }
        4 -> (param as Char).toString()
        5 -> param as String
        else -> {
            val addressItem = param as AddressItem
            addressItem.getSuggestKey()
        }
    }

    /**
     * One shared instance per kind; each holds only its kind, so sharing them keeps no per-call
     * state.
     */
    companion object {
        val refreshLogger = AddressLogLambda(0)
        val typeMatcher = AddressLogLambda(1)
        val registerLogger = AddressLogLambda(2)
        val updateLogger = AddressLogLambda(3)
        val charToString = AddressLogLambda(4)
        val stringIdentity = AddressLogLambda(5)
        val suggestKeyGetter = AddressLogLambda(6)
    }
}
