/*
 * Supplies whatever ComposeUtils.just returns for false, calling it on each invoke.
 */
package app.mail.ui2

import app.mail.util2.ComposeUtils

object FalseSupplier : () -> Any {
    private fun createSafe(): Any {
        return ComposeUtils.just(false)
    }

    override fun invoke(): Any {
        return createSafe()
    }
}
