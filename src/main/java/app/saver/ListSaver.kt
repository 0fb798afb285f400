package app.saver

import app.lazylist.SaveFunction

internal class ListSaver(private val saveFunction: SaveFunction) :
  (SaverScope, Any?) -> Any? {
  override fun invoke(p1: SaverScope, p2: Any?): Any? {
    val result = saveFunction(p1, p2) as List<*>
    // Every non-null item has to be storable by the registry
    for (index in result.indices) {
      val item = result[index]
      if (item != null) {
        require(p1.registry.canBeSaved(item))
      }
    }
    // An empty list is saved as null; otherwise a copy of the list is returned.
    return if (result.isEmpty()) null else ArrayList(result)
  }
}
