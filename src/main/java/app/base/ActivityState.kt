package app.base

/**
 * Lifecycle state of a [BaseActivity], set by its lifecycle callbacks.
 */
enum class ActivityState {
    INITIALIZED,
    CREATED,
    STARTED,
    RESUMED,
    PAUSED,
    STOPPED,
    DESTROYED
}
