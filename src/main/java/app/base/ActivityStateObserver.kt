/*
 * Reacts to changes of a delegated property, with its behaviour chosen by the kind given at
 * construction.
 */
package app.base

import android.util.Log
import app.ui.Logger2
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

internal class ActivityStateObserver(initialValue: Any?, private val kind: Int) : ObservableProperty<Any?>(initialValue) {

    override fun afterChange(property: KProperty<*>, oldValue: Any?, newValue: Any?) {
        when (kind) {
            0 -> {
                val newStarted = newValue as Boolean
                val wasStarted = oldValue as Boolean
                // Only kind 0 logs: a false-to-true change writes one message and a true-to-false
                // change writes the other, while setting the same value again writes nothing.
                if (!wasStarted && newStarted) {
                    Logger2.printLog(Log.DEBUG, "BaseAppCompatActivity", "[base activity] Activity started !!")
                } else if (wasStarted && !newStarted) {
                    Logger2.printLog(Log.DEBUG, "BaseAppCompatActivity", "[base activity] Activity Resumed ~~")
                }
            }
            else -> {
                // Other kinds do not react to the change
            }
        }
    }
}
