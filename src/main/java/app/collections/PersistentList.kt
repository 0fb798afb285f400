/*
 * Declares a list type whose add, remove, set and filter operations return a PersistentList as
 * their result instead of Unit, plus a builder() accessor.
 */
package app.collections

interface PersistentList<out E> : m0.b_2<E>, Collection<E> {
    fun add(element: @UnsafeVariance E): PersistentList<E>
    fun addAll(elements: Collection<@UnsafeVariance E>): PersistentList<E>

    fun removeAt(index: Int): PersistentList<E>
    fun set(index: Int, element: @UnsafeVariance E): PersistentList<E>
    fun add(index: Int, element: @UnsafeVariance E): PersistentList<E>

    fun removeIf(predicate: n0.b_2): PersistentList<E>
    fun builder(): n0.f_2<@UnsafeVariance E>
}
