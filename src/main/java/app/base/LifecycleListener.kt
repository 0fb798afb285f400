package app.base

/**
 * Told by [BaseActivity] when the activity starts and stops, while it is in the activity's
 * lifecycleListeners.
 */
interface LifecycleListener {
    fun onStart()

    fun onStop()
}
