/*
 * Runs the callback on every click, and both branches of mode do the same thing.
 */
package app.read2

import android.view.View

class ActionClickListener(private val mode: Int, private val callback: () -> Unit) : View.OnClickListener {
    override fun onClick(v: View) {
        when (mode) {
            0 -> {
                callback()
            }
            else -> {
                callback()
            }
        }
    }
}
