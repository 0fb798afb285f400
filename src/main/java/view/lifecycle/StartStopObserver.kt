/*
 * Sets owner.started to true on ON_START and to false on ON_STOP; every other event, and the
 * source argument, is ignored.
 */
package view.lifecycle

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class StartStopObserver(@JvmField val owner: LifecycleHost) : LifecycleEventObserver {
  override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
    if (event === Lifecycle.Event.ON_START) {
      owner.started = true
    } else if (event === Lifecycle.Event.ON_STOP) {
      owner.started = false
    }
  }
}
