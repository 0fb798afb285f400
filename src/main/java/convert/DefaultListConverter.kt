package convert

import listener.ListConverter

/**
 * The converter of a plain list sync: the synced list is published as it is.
 */
class DefaultListConverter : ListConverter {
    override fun convert(list: List<Any?>): List<Any?> = list
}
