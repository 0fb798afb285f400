/*
 * When the effect starts, registers an entry under its key and fails on a duplicate key. It drops
 * any leftover restored value for that key so that saving uses the live entry, then returns the
 * disposal handle.
 */
package app.saver

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope

internal class RegisterEntryLambda(private val entry: SavedEntry, private val owner: SaveableStorage, private val key: Any) :
  (DisposableEffectScope) -> DisposableEffectResult {
  override fun invoke(p1: DisposableEffectScope): DisposableEffectResult {
    require(!owner.entries.containsKey(key)) { "Key $key was used multiple times " }
    owner.restored.remove(key)
    owner.entries.put(key, entry)
    return SavedEntryDisposable(entry, owner, key)
  }
}
