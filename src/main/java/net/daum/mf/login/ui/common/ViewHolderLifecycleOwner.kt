/*
 * Makes this owner's lifecycle follow a host lifecycle. Once observer is added to a host, it
 * forwards host events into lifecycleRegistry. destroy, called directly or on the host's
 * ON_DESTROY, removes observer from observedLifecycle, clears it and ends this lifecycle.
 */
package net.daum.mf.login.ui.common

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry

/**
 * Mirrors the events of [observedLifecycle] into its own lifecycle and moves to DESTROYED when that lifecycle is destroyed.
 */
class ViewHolderLifecycleOwner(): LifecycleOwner {
    val lifecycleRegistry = LifecycleRegistry(this)

    var observedLifecycle: Lifecycle? = null

    override val lifecycle: Lifecycle get() = lifecycleRegistry

    fun destroy(): Unit = lifecycleRegistry.run {
        // Returning early makes a repeated call, such as onDestroy after a manual destroy, do
        // nothing.
        if (currentState == Lifecycle.State.DESTROYED) { return }
        observedLifecycle?.removeObserver(observer)
        observedLifecycle = null
        // An owner that never reached CREATED keeps its current state instead of jumping to
        // DESTROYED.
        if (currentState.isAtLeast(Lifecycle.State.CREATED)) { currentState = Lifecycle.State.DESTROYED }
    }

    val observer: DefaultLifecycleObserver = object : DefaultLifecycleObserver {
        override fun onCreate(owner: LifecycleOwner) { lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE) }
        override fun onStart(owner: LifecycleOwner) { lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START) }
        override fun onResume(owner: LifecycleOwner) { lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME) }
        override fun onPause(owner: LifecycleOwner) { lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE) }
        override fun onStop(owner: LifecycleOwner) { lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP) }
        // Calling destroy also detaches the observer and clears observedLifecycle, which plain
        // event forwarding would not do.
        override fun onDestroy(owner: LifecycleOwner) { destroy() }
    }
}
