/*
 * Function object that forwards each Kakao SDK login result to LoginViewModel.onLoginResult; kind
 * is not read.
 */
package app.login2

import net.daum.mf.login.util.kakaosdk.KakaoSdkLoginResult

/**
 * 카카오 로그인 콜백 (LoginViewModel.login 참조)
 */
class KakaoLoginCallback(
    private val viewModel: LoginViewModel,
    val kind: Int
) : (KakaoSdkLoginResult) -> Unit {
    override fun invoke(result: KakaoSdkLoginResult) {
        viewModel.onLoginResult(result)
    }
}
