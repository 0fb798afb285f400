package login.viewholder

import androidx.viewbinding.ViewBinding

/**
 * The caller supplies an already inflated ViewBinding. This holder inflates nothing itself.
 */
class LoginFooterViewHolder(
    viewBinding: ViewBinding
) : LoginViewHolder(viewBinding) {

    override fun bindUiState() {

    }
}
