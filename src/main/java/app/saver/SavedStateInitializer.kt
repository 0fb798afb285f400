/*
 * Produces the initial saved state by calling the current saver's save function with a registry
 * scope and the current value.
 */
package app.saver

import androidx.compose.runtime.State

internal class SavedStateInitializer(private val registryState: State<SaverEntry>, private val valueState: State<Any?>, private val registry: SaveableRegistry) :
  () -> Any? {
  override fun invoke() : Any? {

    return registryState.value.saveFunction.invoke(SaverScope(registry), valueState.value)
  }
}
