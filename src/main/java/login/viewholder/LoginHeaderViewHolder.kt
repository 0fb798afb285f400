package login.viewholder

import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import app.layout.LimitedButtonHolder
import app.layout.LimitedFrameHolder
import app.ui.binding.ContainerBinding
import javax.mail.internet.x_2
import mail.login.LoginLayouts
import mail.login.LoginViewIds
import net.daum.mf.login.ui.widget.LimitedSizeFrameLayout
import viewbinding.LoginItemBinding

/**
 * Header, 사용자, Footer 용 View Holder
 */
class LoginHeaderViewHolder(
    parent: RecyclerView,
    val viewType: Int
) : LoginViewHolder(createBinding(parent, viewType)) {

    companion object {
        /**
         * View type codes from the adapter. createBinding treats any value other than 1 or 2 as
         * the footer.
         */
        private const val TYPE_FOOTER = 0
        private const val TYPE_HEADER = 1
        private const val TYPE_USER = 2

        /**
         * Runs as a constructor argument before the superclass exists, so it must not touch
         * instance state. Layouts are inflated with attachToRoot false so that the RecyclerView
         * attaches them itself.
         */
        private fun createBinding(parent: RecyclerView, viewType: Int): LoginItemBinding {
            val inflater: LayoutInflater = LayoutInflater.from(parent.context)
            return when (viewType) {
                TYPE_HEADER -> {
                    // The header wraps only its root view, and no child views are looked up.
                    val rootView: LimitedSizeFrameLayout = (inflater.inflate(LoginLayouts.daum_login_sdk_simple_login_account_header_item_view, parent, false)
                        ?: throw NullPointerException("rootView")) as LimitedSizeFrameLayout
                    ContainerBinding(rootView, 1)
                }

                TYPE_USER -> {
                    val rootView: FrameLayout = inflater.inflate(LoginLayouts.daum_login_sdk_simple_login_user_item_view, parent, false) as FrameLayout
                    // Each required child fails fast with its resource name when the user item
                    // layout lacks it.
                    val button = x_2.w(LoginViewIds.action_button, rootView) as AppCompatButton? ?: throw NullPointerException("Missing required view with ID: ${rootView.resources.getResourceName(LoginViewIds.action_button)}")
                    val label = x_2.w(LoginViewIds.label, rootView) as AppCompatTextView? ?: throw NullPointerException("Missing required view with ID: ${rootView.resources.getResourceName(LoginViewIds.label)}")
                    val loginId = x_2.w(LoginViewIds.login_id, rootView) as AppCompatTextView? ?: throw NullPointerException("Missing required view with ID: ${rootView.resources.getResourceName(LoginViewIds.login_id)}")
                    LimitedFrameHolder(rootView, button, label, loginId)
                }

                else -> {
                    // TYPE_FOOTER and any unknown view type both inflate the footer layout.
                    val rootView: LimitedSizeFrameLayout = inflater.inflate(LoginLayouts.daum_login_sdk_simple_login_account_footer_item_view, parent, false) as LimitedSizeFrameLayout
                    val button = x_2.w(LoginViewIds.other_login, rootView) as AppCompatButton? ?: throw NullPointerException("Missing required view with ID: ${rootView.resources.getResourceName(LoginViewIds.other_login)}")
                    LimitedButtonHolder(rootView, button)
                }
            }
        }
    }

    override fun bindUiState() {
        // Here the header falls into the else branch, while in createBinding the footer is the
        // default.
        when (viewType) {
            TYPE_FOOTER -> {

            }

            TYPE_USER -> {

            }

            else -> {

            }
        }
    }
}
