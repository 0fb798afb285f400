package coroutines

import app.ui.Logger2
import io.reactivex.Single

object AppExtensions {
    /**
     * Subscribes for the side effects only: the value is dropped and a failure is only logged
     * under tag.
     */
    @JvmStatic
    fun subscribeIgnoring(source: Single<*>, tag: String) {
        source.subscribe({ }, { error -> Logger2.error("extension", "subscribeIgnoring $tag", error) })
    }
}
