package app.saver

/**
 * Checks each value against the owner's registry, read again on every call.
 */
internal class CanBeSavedLambda : (Any) -> Boolean {
  private val owner: SaveableStorage

  internal constructor(saveableStorage: SaveableStorage) {
    this.owner = saveableStorage

  }


  override fun invoke(p1: Any): Boolean {
    // Without a parent registry every value is accepted
    return (owner.registry)?.canBeSaved((p1)) ?: true
  }
}
