package login.viewholder

import viewbinding.LoginItemBinding

/**
 * The caller supplies an already inflated LoginItemBinding. This holder inflates nothing itself.
 */
class LoginFooterViewHolder(
    viewBinding: LoginItemBinding
) : LoginViewHolder(viewBinding) {

    override fun bindUiState() {

    }
}
