/*
 * Base row holder: the adapter sets position before each bind call, and bind reads the row's item
 * from that position. A value of -1 means the holder has not been bound yet.
 */
package app.list

import android.view.View

abstract class ViewHolder(val root: View) {
    var position: Int = -1
    abstract fun bind()
}
