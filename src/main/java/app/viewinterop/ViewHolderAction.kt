/*
 * Runs one of the holder's blocks, each invoked with null: release for selector 0, reset for 1,
 * and update for any other value. The release case then also calls ViewFactoryHolder.a with the
 * holder.
 */
package app.viewinterop

import androidx.compose.ui.viewinterop.ViewFactoryHolder

class ViewHolderAction(private val holder: ViewFactoryHolder, private val selector: Int) : Function0<Unit> {

    override fun invoke() {
        when (selector) {
            0 -> {
                ViewFactoryHolder.p
                holder.releaseBlock.invoke(null)
                ViewFactoryHolder.a(holder)
            }
            1 -> {
                ViewFactoryHolder.p
                holder.resetBlock.invoke(null)
            }
            else -> {
                ViewFactoryHolder.p
                holder.updateBlock.invoke(null)
            }
        }
    }
}
