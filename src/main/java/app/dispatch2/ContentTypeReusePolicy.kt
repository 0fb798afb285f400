/*
 * Decides slot reuse by content type. a reports whether two slot ids map to the same content type
 * through the factory. b trims the given id collection per type, rebuilding slotCounts from
 * scratch on each call; for example, nine ids of one type drop the last two.
 */
package app.dispatch2

class ContentTypeReusePolicy(val factory: ItemContentFactory) : n1.a1_2 {
    val slotCounts = LinkedHashMap<Any?, Int>()

    override fun a(first: Any?, second: Any?): Boolean {
        val factory = this.factory
        return factory.contentType(first) == factory.contentType(second)
    }

    override fun b(slotIds: n1.z0_2) {
        val slotCounts = this.slotCounts
        slotCounts.clear()
        val iterator = slotIds.b.iterator()
        while (iterator.hasNext()) {
            val id = factory.contentType(iterator.next())
            val num = slotCounts.get(id)
            val count = if (num == null) 0 else num
            // Keep at most 7 reusable slots per content type.
            if (count == 7) {
                iterator.remove()
            } else {
                slotCounts.put(id, count + 1)
            }
        }
    }
}
