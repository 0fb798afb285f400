package app.folder

/**
 * Checks on the main thread every [intervalMs] until [check] says done, then runs [finalAction]
 * once. The check itself decides when to give up (the web view's layout checks count their passes
 * down and say done when the count is used up).
 */
class PollingTask(
    private val finalAction: () -> Unit,
    private val check: () -> Boolean,
    private val intervalMs: Int
) : Runnable {
    override fun run() {
        if (check()) {
            finalAction()
        } else {
            AppExecutor.postDelayed(intervalMs.toLong(), this)
        }
    }
}
