/*
 * A semantics block whose invoke leaves the receiver untouched and returns.
 */
package app.mail.ui2

import androidx.compose.ui.semantics.SemanticsPropertyReceiver

object NoopClearSemanticsB : Function1<SemanticsPropertyReceiver, Unit> {
    override fun invoke(scope: SemanticsPropertyReceiver) {
    }
}
