package app.migration.state

import app.migration.Migration
import io.reactivex.disposables.Disposable

/**
 * Shared state of the start-up migrations: the steps that the application registers, the callback
 * that runs once they end, and the running migration task.
 */
class MigrationState {
    @JvmField
    val steps: MutableList<Migration> = ArrayList()

    /**
     * The callback to run when the migrations end; null once they have ended or were reset.
     */
    @JvmField
    var completionFlag: Any? = null

    @JvmField
    var disposable: Disposable? = null

    /**
     * The migration task ended: its callback is used up and the task is no longer held.
     */
    fun onComplete() {
        completionFlag = null
        disposable = null
    }

    /**
     * Stops a running migration task and drops its callback, as when the starting screen goes away.
     */
    fun reset() {
        disposable?.dispose()
        disposable = null
        completionFlag = null
    }
}
