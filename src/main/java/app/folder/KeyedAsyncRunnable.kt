/*
 * Runs the attached task under a key and, even if the task throws, removes the key from
 * AppExecutor.lastTasks and marks the state COMPLETED.
 */
package app.folder

import app.ui.Logger

class KeyedAsyncRunnable(key: String) : Runnable {
    val key = key

    val createdAt = System.currentTimeMillis()

    var task: Runnable? = null

    var state = RequestState.CREATED

    override fun run() {
        Logger.debug("[asyncLast] start run ${this.key}")
        try {
            this.state = RequestState.START
            // A null task runs nothing but still goes through the finally block.
            this.task?.run()
        } finally {
            AppExecutor.lastTasks.remove(this.key)
            this.state = RequestState.COMPLETED
            Logger.debug("[asyncLast] end run ${this.key}")
        }
    }
}
