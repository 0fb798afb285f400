package app.mail.ui2

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import pagingview.ImageSource

/**
 * Stays null until a session is attached. Refreshes via ActionRunnable type 0 are ignored until
 * then.
 */
class PagingViewModel(application: Application) : AndroidViewModel(application) {
    var session: ImageSource? = null
}
