package selection

/**
 * Receives the value picked in a selectable box.
 */
interface ValueConsumer<T> {
    fun accept(value: T)
}
