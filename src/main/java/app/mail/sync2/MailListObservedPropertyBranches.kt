package app.mail.sync2

import download.DownloadRequest
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

/**
 * MailListObservedProperty's branch for an older download request (a progress change pushes its
 * deadline), which nothing in the program creates; moved here unchanged.
 */
class MailListObservedPropertyBranches<T> (private val kind: Int, initialValue: T, private val owner: Any) : ObservableProperty<T>(initialValue) {

    override  fun afterChange(property: KProperty<*>, oldValue: T, newValue: T) {
        when (kind) {
            else -> {
                val n = newValue as Int
                if ((oldValue as Int) != n) {
                    val request = owner as DownloadRequest
                    // Each change pushes the deadline 5 s ahead. For example, now() = 1000 gives a
                    // deadline of 6000.
                    request.deadline = request.now() + 5000
                }
            }
        }
    }
}
