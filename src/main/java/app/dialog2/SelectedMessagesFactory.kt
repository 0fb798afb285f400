/*
 * Supplies SelectedMessages with an empty set filled in; instance initializes the lazy holder.
 */
package app.dialog2

class SelectedMessagesFactory: () -> SelectedMessages {
    override fun invoke(): SelectedMessages = SelectedMessages().apply {
        selected = LinkedHashSet()
    }

    companion object {
        @JvmStatic val instance = SelectedMessagesFactory()
    }
}
