/*
 * Saves state: mode 0 merges the restored values that are still left with each registered entry's
 * current snapshot into a fresh map, and gives null when that map is empty. Other modes return the
 * value unchanged.
 */
package app.saver

internal class MapSaver(private val mode : Int) : (SaverScope, Any?) -> Any? {
  override fun invoke(p1: SaverScope, p2: Any?): Any? {
      return when (mode) {
        0 -> {
      val saveableStorage: SaveableStorage = p2 as SaveableStorage
       val newMap: MutableMap<Any?, Any?> = saveableStorage.restored.toMutableMap()
      for (entry in saveableStorage.entries.values) {
         entry.saveTo(newMap)
      }
        if (newMap.isEmpty()) null else newMap
        }
        else -> p2
      }
  }

  companion object {
    val MAP_SAVER : MapSaver = MapSaver(0)
    val VALUE_SAVER : MapSaver = MapSaver(1)
  }
}
