/*
 * Error callback that logs any Throwable through Logger2 under a fixed tag.
 */
package addressbook.selection

import app.ui.Logger2

object SelectedAddressesErrorLogger : Function1<Throwable, Unit> {
    override fun invoke(throwable: Throwable) {
        Logger2.error("SelectedAddressesListView", "SelectedAddressesListView", throwable)
    }
}
