package app.executor

import java.util.concurrent.ExecutorService

/**
 * The app's shared pool for mail work off the main thread: the common pool of [ThreadPools]
 * (15 threads, named "mail_common").
 */
object MailThreadPool {
    @JvmStatic
    val pool: ExecutorService
        get() = ThreadPools.commonPool
}
