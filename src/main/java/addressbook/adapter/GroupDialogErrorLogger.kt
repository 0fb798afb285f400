/*
 * Logs a failure to load a group's child list, tagged with the group dialog adapter's name.
 */
package addressbook.adapter

import app.ui.Logger2

object GroupDialogErrorLogger : Function1<Throwable, Unit> {

    override fun invoke(e: Throwable) {

        Logger2.error("AddressGroupDialogAdapter", "AddressGroupDialogAdapter#init", e)

    }
}
