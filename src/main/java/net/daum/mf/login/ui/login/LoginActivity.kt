/*
 * Hosts the login screen. onCreate reads activity_mode to choose SimpleLoginFragment or
 * LoginBridgeFragment, and the fragments call back through the LoginBridgeListener methods to swap
 * fragments, toggle the loading overlay or finish. When the intent carries an
 * AccountAuthenticatorResponse, finishWithResult sends it the account name once AuthStateHolder
 * holds a Login state. If no result was sent, onDestroy reports a cancel error instead;
 * resultPending is the flag shared by these two paths. The back-press callback is enabled only
 * while the loading overlay is visible.
 */
package net.daum.mf.login.ui.login

import android.accounts.AccountAuthenticatorResponse
import android.accounts.AccountManager
import android.os.Bundle
import android.view.View
import android.view.WindowManager

import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.IntentCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.fragment.app.commit
import androidx.lifecycle.lifecycleScope

import app.login.web.AuthStateHolder

import databinding.LoginActivityBinding

import kotlinx.coroutines.launch

import app.login2.BackPressCallback
import app.login2.EmptyViewModel
import app.login2.LoginBridgeFragment
import app.login2.LoginClickListener
import app.login2.LoginBridgeListener
import app.login2.SimpleLoginFragment

import app.login.Login

import sdk.ActivityMode
import sdk.R

/**
 * 로그인 화면.
 * activity_mode 값에 따라 두 개의 로그인 프래그먼트 중 하나를 보여준다.
 */
class LoginActivity : AppCompatActivity(), LoginBridgeListener {

    /**
     * Assigned in initBinds, so it must not be read before onCreate has called initBinds.
     */
    lateinit var binding: LoginActivityBinding

    // 로그인 결과를 선언하는 메서드가 호출될 수도 있고 onDestroy 등 다른 변화가 일어날 수도 있다. 종료 사유에 따라 다르게 결과를 선언하게 되어 있다.
    var resultPending = true
    /**
     * Set from the intent in onCreate. Null means an ordinary launch, and the outcome is reported
     * through setResult instead.
     */
    var accountAuthenticatorResponse: AccountAuthenticatorResponse? = null
    /**
     * Starts disabled; showLoading and hideLoading switch it together with the loading view's
     * visibility.
     */
    private val backPressedCallback = BackPressCallback(false)
    private val emptyViewModel: EmptyViewModel by viewModels()

    /**
     * startActivityForResult()의 대체용 콜백.
     */
    val activityResultLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult(), ::loginActivityResult)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.hide()
        initBinds()
        // The int extra indexes ActivityMode.values(). A missing extra gives index 0, and an
        // out-of-range value throws ArrayIndexOutOfBoundsException.
        val activityMode = ActivityMode.values()[intent.getIntExtra("activity_mode", DEFAULT_ACTIVITY_MODE)]
        accountAuthenticatorResponse = IntentCompat.getParcelableExtra(
            intent,
            "accountAuthenticatorResponse",
            AccountAuthenticatorResponse::class.java
        )
        // A fragment is added only on a fresh start or when restore left the container empty, so a
        // recreated activity keeps its restored fragment instead of stacking a new one.
        if (savedInstanceState == null ||
            supportFragmentManager.findFragmentById(R.id.fragment_container) == null) {
            val fragment = if (activityMode == ActivityMode.SIMPLE_LOGIN) {
                SimpleLoginFragment()
            } else {
                // May be null; it is passed to the fragment's arguments unchanged.
                val kakaoLoginId = intent.getStringExtra("kakao_login_id")
                LoginBridgeFragment().apply {
                    arguments = Bundle().apply {
                        putString("kakao_login_id", kakaoLoginId)
                    }
                }
            }
            // No addToBackStack here, so pressing back on this first fragment leaves the activity.
            supportFragmentManager.commit {
                replace(R.id.fragment_container, fragment)
            }
        }
        binding.header.backButton.setOnClickListener(LoginClickListener(this, 0))
        binding.footer.help.setOnClickListener(LoginClickListener(this, 1))
        ViewCompat.setAccessibilityHeading(binding.header.daumLogo, true)
        // The auth state is observed only for authenticator launches. lifecycleScope cancels the
        // collection when the activity is destroyed.
        if (accountAuthenticatorResponse != null) {
            lifecycleScope.launch {
                AuthStateHolder.stateFlow.collect { state ->
                    if (state is Login) {
                        finishWithResult()
                    }
                }
            }
        }
        onBackPressedDispatcher.addCallback(this, backPressedCallback)
        // Matches the callback to the overlay's visibility as inflated from the layout.
        backPressedCallback.isEnabled = binding.loading.visibility == View.VISIBLE
    }

    override fun onDestroy() {
        super.onDestroy()
        // isFinishing skips destroys caused by configuration changes, so a rotation does not
        // report a cancel.
        if (isFinishing && resultPending) {
            accountAuthenticatorResponse?.onError(
                AccountManager.ERROR_CODE_CANCELED,
                "User Canceled"
            )
        }
    }

    /**
     * When simple is true, the swap goes on the back stack, so back returns to the previous
     * fragment. Either way, the new LoginBridgeFragment gets a null kakao_login_id.
     */
    override fun showLoginFragment(simple: Boolean) {
        supportFragmentManager.commit {
            if (simple) {
                addToBackStack(LoginBridgeFragment::class.simpleName)
            }
            replace(R.id.fragment_container, LoginBridgeFragment().apply {
                arguments = Bundle().apply {
                    putString("kakao_login_id", null)
                }
            })
        }
    }

    override fun showLoading() {
        backPressedCallback.isEnabled = true
        binding.loading.visibility = View.VISIBLE
    }

    override fun hideLoading() {
        backPressedCallback.isEnabled = false
        binding.loading.visibility = View.GONE
    }

    override fun finishWithResult() {
        if (accountAuthenticatorResponse != null) {
            // If the state is not Login or has no account, the method returns without finishing,
            // so the activity stays open until a later state.
            val accessData = (AuthStateHolder.stateFlow.value as? Login)?.account ?: return
            // Cleared before onResult so that the onDestroy following finish() does not also send
            // a cancel error.
            resultPending = false
            val result = Bundle().apply {
                putString(AccountManager.KEY_ACCOUNT_NAME, accessData.loginId)
                putString(AccountManager.KEY_ACCOUNT_TYPE, "net.daum.android.account")
            }
            accountAuthenticatorResponse?.onResult(result)
        } else {
            // Ordinary launches get RESULT_OK with no data.
            setResult(RESULT_OK)
        }
        finish()
    }

    private fun loginActivityResult(result: ActivityResult) {
        // Any result from a launched activity, whatever its code, finishes this one as canceled.
        setResult(RESULT_CANCELED)
        finish()
    }

    private fun initBinds() {
        // Window background, flags and status bar are configured before setContentView.
        setWindowInsets()

        binding = LoginActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
    }

    private fun setWindowInsets() {
        window.setBackgroundDrawable(ContextCompat.getDrawable(this, R.color.daum_login_sdk_background))
        window.setFlags(
            WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS,
            WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
        )
        // The status bar color takes effect because FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS was set just
        // above.
        window.statusBarColor = ContextCompat.getColor(this, R.color.daum_login_sdk_background)
        val insetsController = WindowInsetsControllerCompat(window, window.decorView)
        // 리소스 설정에 따라 status bar 아이콘을 밝은 배경용(어두운 색)으로 표시할지 정한다.
        insetsController.isAppearanceLightStatusBars = resources.getBoolean(R.bool.daum_login_sdk_light_status_bar)
    }

    companion object {
        /**
         * The ActivityMode index used when the intent has no activity_mode extra.
         */
        const val DEFAULT_ACTIVITY_MODE = 0
    }
}
