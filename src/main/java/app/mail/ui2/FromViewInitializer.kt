/*
 * Acts as a supplier for FromViewActivity. Kind 0 finishes the activity and returns Unit, and any
 * other kind fetches its PagingViewModel through a ViewModelProviderStore.
 */
package app.mail.ui2

import viewmodel.ViewModelProviderStore
import net.daum.android.mail.from.FromViewActivity

class FromViewInitializer(
    private val activity: FromViewActivity,
    private val kind: Int,
) : () -> Any {
    private fun getSafe(): Any {
        return when (kind) {
            0 -> activity.finish()
            else -> ViewModelProviderStore(activity, activity.actionListener).get(PagingViewModel::class.java)
        }
    }

    override fun invoke(): Any {
        return getSafe()
    }
}
