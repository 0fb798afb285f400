/*
 * Wraps a click listener so clicks go through AppExecutor.executeUnlessThrottled with a 500 ms
 * window.
 */
package app.view.animation

import android.view.View
import app.callbacks2.CallbackLambda2
import app.folder.AppExecutor
import app.sidemenu.ClickActionListener

internal
class OneTimeClickListener(
    private val view: View,
    listener: ClickActionListener
) : View.OnClickListener {
    private val listener: View.OnClickListener = listener
    private val debounceMillis: Long = 500L

    override fun onClick(view: View?) {
        AppExecutor
            .executeUnlessThrottled(
                this.view.id.toString(),
                debounceMillis,
                CallbackLambda2(26, listener, view)
            )
    }
}
