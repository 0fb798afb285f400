package app.login2

import android.util.Log
import app.account2.AccountLauncher
import app.ui.Logger2
import kakao.login.loginWithKakao

/**
 * The sign-in bridge's buttons, by kind: 0 the Kakao sign-in with the saved Kakao login id as the
 * hint, 1 the Kakao sign-in without a hint, 3 the integration login page in the login browser
 * (its result comes back through startResultLauncher). A finished Kakao sign-in goes to the view
 * model's mail login. Kinds 2 (join) and 4 (the Daum account end notice) open pages whose addresses
 * this build does not have: they only log.
 */
class LoginActionLambda(private val fragment: LoginBridgeFragment, private val kind: Int) : () -> Unit {
    override fun invoke() {
        when (kind) {
            0 -> loginWithKakao(fragment.requireActivity(), fragment.viewModel.uiState.value.normalizedLoginId, success = { fragment.viewModel.onLoginResult(it) })
            1 -> loginWithKakao(fragment.requireActivity(), null, success = { fragment.viewModel.onLoginResult(it) })
            3 -> AccountLauncher.openIntegrationLogin(fragment.requireContext(), fragment.startResultLauncher)
            else -> Logger2.printLog(Log.INFO, "LoginBridgeFragment", "[login] button $kind has no page in this build")
        }
    }
}
