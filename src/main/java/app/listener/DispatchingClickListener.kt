package app.listener

import android.view.View
import androidx.appcompat.widget.AppCompatCheckBox
import app.base.BaseActivity
import app.folder.AppUtils

/**
 * Click listener that acts on its target by kind. Kind 14: a click on a quota row toggles the
 * row's check box (target), posted to the row as the older quota screen did. Kind 15: the
 * screen's back button runs the activity's own back handling. Kind 17: the list screen's write
 * button opens a new mail (write mode 0, nothing prefilled).
 */
class DispatchingClickListener(private val target: Any, private val kind: Int) : View.OnClickListener {

    override fun onClick(v: View) {
        when (kind) {
            14 -> {
                val box = target as AppCompatCheckBox
                v.post { box.toggle() }
            }
            15 -> (target as BaseActivity).handleOnBackPress()
            17 -> AppUtils.startWriteActivity(target as BaseActivity, 0, null, null, null, null, null)
        }
    }
}
