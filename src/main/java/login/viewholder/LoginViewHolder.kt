package login.viewholder

import app.login2.UiState
import v4.BaseViewHolder
import androidx.viewbinding.ViewBinding

/**
 * View Holder 의 기반 클래스입니다
 */
abstract class LoginViewHolder(viewBinding: ViewBinding) :
    BaseViewHolder(
        viewBinding.root
    ) {

    /**
     * 화면에 반영할 UiState 입니다
     */
    var uiState: UiState? = null

    /**
     * Implementations apply uiState to the views, and uiState may still be null.
     */
    abstract fun bindUiState()
}
