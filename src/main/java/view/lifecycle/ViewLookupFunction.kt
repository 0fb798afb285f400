/*
 * Offers two view lookups chosen by mode: mode 0 returns the view's parent if it is a View, and
 * any other mode returns the SavedStateRegistryOwner tagged on the view, or null.
 */
package view.lifecycle

import android.view.View
import androidx.savedstate.R
import androidx.savedstate.SavedStateRegistryOwner

class ViewLookupFunction(@JvmField val mode: Int) : (View) -> Any? {
  override fun invoke(view: View): Any? {
    return when (mode) {
      0 -> view.parent as? View
      else -> view.getTag(R.id.view_tree_saved_state_registry_owner) as? SavedStateRegistryOwner
    }
  }

  companion object {
    @JvmField
    val PARENT = ViewLookupFunction(0)

    @JvmField
    val SAVED_STATE_OWNER = ViewLookupFunction(1)
  }
}
