/*
 * Restores saved state: mode 0 wraps a restored map in a new SaveableStorage, and any other mode
 * returns the value unchanged.
 */
package app.saver

internal class MapRestorer(private val mode : Int) : (Any) -> Any {
  override fun invoke(p1: Any): Any {
    return when(mode) {
      0 -> {
        val map: MutableMap<Any?, Any?> = p1 as MutableMap<Any?, Any?>
        SaveableStorage(map)
      }
      else -> p1
    }
  }

  public companion object {
  val MAP_RESTORER : MapRestorer = MapRestorer(0)
  val IDENTITY_RESTORER : MapRestorer = MapRestorer(1)

  }
}
