package account.login

import android.widget.Toast
import app.base.BaseAppCompatActivity

/**
 * Base of the account setup screens (presets, auto setting, manual incoming/outgoing setting).
 */
open class BaseAccountActivity : BaseAppCompatActivity() {

    /** Shows the string [resId] as a toast for [duration] (Toast.LENGTH_SHORT or LENGTH_LONG). */
    fun showToast(resId: Int, duration: Int) {
        Toast.makeText(this, resId, duration).show()
    }
}
