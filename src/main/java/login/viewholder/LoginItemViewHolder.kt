package login.viewholder

import androidx.viewbinding.ViewBinding

/**
 * The caller supplies an already inflated ViewBinding. This holder inflates nothing itself.
 */
class LoginItemViewHolder(
    viewBinding: ViewBinding
) : LoginViewHolder(viewBinding) {

    override fun bindUiState() {

    }
}
