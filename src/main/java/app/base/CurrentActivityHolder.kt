package app.base

import android.app.Activity
import java.lang.ref.WeakReference
import kotlin.reflect.KProperty

/**
 * Holds the activity last resumed and whether an activity is being opened (set on startActivity,
 * cleared on the next resume).
 */
class CurrentActivityHolder {
    var currentActivity: WeakReference<Activity>? = null

    var openingState: Any? by BaseActivity.isOpeningActivityDelegate

    var isOpeningActivity: Boolean
        get() = openingState as Boolean
        set(value) {
            openingState = value
        }

    companion object {
        @JvmField
        val delegatedProperties: Array<KProperty<*>> = arrayOf(CurrentActivityHolder::openingState)

        @JvmStatic
        fun getCurrentActivity(): Activity? = BaseActivity.holder.currentActivity?.get()
    }
}
