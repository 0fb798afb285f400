/*
 * Mode 0 first checks that the value about to be saved can be stored by the registry, then
 * registers a provider for it under the key and returns that registration wrapped in a
 * ComposableEntry. Only mode 0 reads the constructor's fields, and any other mode returns null.
 */
package app.saver

import androidx.compose.runtime.State
import androidx.compose.runtime.neverEqualPolicy
import androidx.compose.runtime.referentialEqualityPolicy
import androidx.compose.runtime.snapshots.SnapshotMutableState
import androidx.compose.runtime.structuralEqualityPolicy
import app.dispatch2.ComposableEntry

/**
 * DispatchLambda's mode 0 (Compose rememberSaveable's registration of a saveable value), moved here
 * unchanged: only the Compose runtime creates it; nothing in the program does.
 */
internal class DispatchLambdaInternals : (Any?) -> Any? {
  private val mode: Int
  private val primary: Any?
  private val secondary: Any?
  private val tertiary: Any?
  private val key : String

  constructor(mode: Int, key: String, primary: Any?, secondary: Any?, tertiary: Any?) {
    this.mode = mode
    this.primary = primary
    this.key = key
    this.secondary = secondary
    this.tertiary = tertiary
  }

  override fun invoke(jobBuilder: Any?): Any? {
    return when (this.mode) {

      0 -> {
        // The primary field must be a SaveableRegistry, secondary a State<SaverEntry> and tertiary
        // a State<Any?>, or these casts throw ClassCastException.
        val registry: SaveableRegistry = this.primary as SaveableRegistry
        val savedStateInitializer: SavedStateInitializer = SavedStateInitializer(this.secondary as State<SaverEntry>, this.tertiary as State<Any?>, registry)
        // The same initializer is run once here to get the current value and is later handed to
        // registerProvider, so a value that can't be saved fails now, at registration.
        val originalSave : Any? = savedStateInitializer()

        // A null value skips the canBeSaved check and is registered as it is.
        if (originalSave != null && !registry.canBeSaved(originalSave)) {
          // Only the built-in snapshot policies can be restored by the default savers
          val message: String = if (originalSave is SnapshotMutableState<*>) {
            // The comparison is by identity (!==) against the shared policy instances, so a policy
            // object that merely behaves like one of them still counts as custom.
            if (originalSave.policy !== neverEqualPolicy<Any?>() &&
              originalSave.policy !== structuralEqualityPolicy<Any?>() &&
              originalSave.policy !== referentialEqualityPolicy<Any?>()
            ) {
              "If you use a custom SnapshotMutationPolicy for your MutableState you have to write a custom Saver"
            } else {
              "MutableState containing " + originalSave.value + " cannot be saved using the current SaveableStateRegistry. The default implementation only supports types which can be stored inside the Bundle. Please consider implementing a custom Saver for this class and pass it as a stateSaver parameter to rememberSaveable()."
            }
          } else {
            originalSave.toString() + " cannot be saved using the current SaveableStateRegistry. The default implementation only supports types which can be stored inside the Bundle. Please consider implementing a custom Saver for this class and pass it to rememberSaveable()."
          }
          // Throwing here means nothing is registered under the key.
          throw IllegalArgumentException(message)
        }
        val entry : SaveableRegistry.Entry = registry.registerProvider(this.key, savedStateInitializer)
        // The registry's entry is wrapped with kind 2.
        ComposableEntry(entry, 2)
      }
      else -> null
    }
  }
}
