package app.listener

import android.view.View
import androidx.appcompat.widget.AppCompatCheckBox

/**
 * Click listener that acts on its target by kind. Kind 14: a click on a quota row toggles the
 * row's check box (target), posted to the row as the older quota screen did.
 */
class DispatchingClickListener(private val target: Any, private val kind: Int) : View.OnClickListener {

    override fun onClick(v: View) {
        when (kind) {
            14 -> {
                val box = target as AppCompatCheckBox
                v.post { box.toggle() }
            }
        }
    }
}
