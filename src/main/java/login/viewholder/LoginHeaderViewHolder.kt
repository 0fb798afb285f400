/*
 * Inflates one of three login list row layouts for a RecyclerView, chosen by viewType, and hands
 * the resulting binding to LoginViewHolder. The binding is built in a companion function because
 * it must exist before the superclass constructor runs, when no instance members can be used yet.
 * The viewType is kept on the holder so that bindUiState can branch the same way later, after a
 * caller has set uiState.
 */
package login.viewholder

import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import app.layout.LimitedButtonHolder
import app.layout.LimitedFrameHolder
import app.ui.binding.ContainerBinding
import mail.login.R
import net.daum.mf.login.ui.widget.LimitedSizeFrameLayout
import androidx.viewbinding.ViewBinding
import androidx.viewbinding.ViewBindings
import android.view.View

/**
 * Header, 사용자, Footer 용 View Holder
 */
class LoginHeaderViewHolder(
    parent: RecyclerView,
    val viewType: Int
) : LoginViewHolder(createBinding(parent, viewType)) {

    /**
     * These are the viewType codes. createBinding matches only 1 and 2, so 0 and every other value
     * get the footer row.
     */
    companion object {
        private const val TYPE_FOOTER = 0
        private const val TYPE_HEADER = 1
        private const val TYPE_USER = 2

        private fun createBinding(parent: RecyclerView, viewType: Int): ViewBinding {
            val inflater: LayoutInflater = LayoutInflater.from(parent.context)
            return when (viewType) {
                TYPE_HEADER -> {
                    // Inflating with the parent but attachToRoot false gives the row the
                    // RecyclerView's layout params without adding it, since RecyclerView attaches
                    // rows itself. The layout root must be a LimitedSizeFrameLayout or the cast
                    // throws.
                    val rootView: LimitedSizeFrameLayout = (inflater.inflate(R.layout.daum_login_sdk_simple_login_account_header_item_view, parent, false)
                        ?: throw NullPointerException("rootView")) as LimitedSizeFrameLayout
                    ContainerBinding(rootView, 1)
                }

                TYPE_USER -> {
                    val rootView: FrameLayout = inflater.inflate(R.layout.daum_login_sdk_simple_login_user_item_view, parent, false) as FrameLayout
                    // Each required child is looked up by ID. A missing one throws
                    // NullPointerException naming the resource, so a broken layout fails when the
                    // row is inflated rather than when it is bound.
                    val button = ViewBindings.findChildViewById<View>(rootView, R.id.action_button) as AppCompatButton? ?: throw NullPointerException("Missing required view with ID: ${rootView.resources.getResourceName(R.id.action_button)}")
                    val label = ViewBindings.findChildViewById<View>(rootView, R.id.label) as AppCompatTextView? ?: throw NullPointerException("Missing required view with ID: ${rootView.resources.getResourceName(R.id.label)}")
                    val loginId = ViewBindings.findChildViewById<View>(rootView, R.id.login_id) as AppCompatTextView? ?: throw NullPointerException("Missing required view with ID: ${rootView.resources.getResourceName(R.id.login_id)}")
                    LimitedFrameHolder(rootView, button, label, loginId)
                }

                else -> {
                    val rootView: LimitedSizeFrameLayout = inflater.inflate(R.layout.daum_login_sdk_simple_login_account_footer_item_view, parent, false) as LimitedSizeFrameLayout
                    val button = ViewBindings.findChildViewById<View>(rootView, R.id.other_login) as AppCompatButton? ?: throw NullPointerException("Missing required view with ID: ${rootView.resources.getResourceName(R.id.other_login)}")
                    LimitedButtonHolder(rootView, button)
                }
            }
        }
    }

    override fun bindUiState() {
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
