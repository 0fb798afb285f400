package net.daum.mf.login.ui

import android.content.Intent
import android.os.Bundle
import android.os.ResultReceiver
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import app.account2.AccountLauncher
import account2.AccountListLoader
import androidx.lifecycle.lifecycleScope
import app.login.web.AuthStateHolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import net.daum.mf.login.ui.login.LoginActivity
import net.daum.mf.login.model.MailCreationResult
import net.daum.mf.login.model.MailLoginAccount
import androidx.core.content.IntentCompat

class MailBridgeActivity : AppCompatActivity() {

    val loginLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        handleResult(it)
    }
    /**
     * Mode 1 hands mailLauncher to openIntegrationLogin, so results of both modes end in
     * handleResult.
     */
    private val mailLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        handleResult(it)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val intent = intent ?: run {
            finish()
            return
        }
        if (savedInstanceState != null) {
            return
        }
        // The extra holds the ordinal of the bridge mode; other values fail like an out-of-range lookup
        when (val bridgeMode = intent.getIntExtra("bride_mode", 0)) {
            0 -> {
                val loginAccount = IntentCompat.getParcelableExtra(intent, "mail_login_account", MailLoginAccount::class.java)
                // With no account in the extras, a null loginId is passed on as is.
                val loginId = loginAccount?.loginId
                // The sign-in screen, starting from that login id.
                mailLauncher.launch(Intent(this, LoginActivity::class.java).putExtra("kakao_login_id", loginId))
            }
            1 -> {
                AccountLauncher.openIntegrationLogin(this, mailLauncher)
            }
            else -> throw ArrayIndexOutOfBoundsException(bridgeMode)
        }
    }

    /**
     * Reports the outcome to the caller, then closes. A ResultReceiver in the extras takes
     * priority; otherwise the activity result is set.
     */
    fun handleResult(result: ActivityResult) {
        // The signed-in account is read from the sign-in's account store off the main thread.
        lifecycleScope.launch {
            reportResult(result, signedInAccount())
        }
    }

    /**
     * The account the sign-in just produced (AuthStateHolder's session) as a MailLoginAccount,
     * with the token the sign-in's account store keeps for its login id ("" when it keeps none);
     * null when nobody is signed in.
     */
    private suspend fun signedInAccount(): MailLoginAccount? {
        val session = AuthStateHolder.session ?: return null
        val stored = withContext(Dispatchers.IO) { AccountListLoader().load() }.find { it.loginId == session.loginId }
        return MailLoginAccount(session.loginId, stored?.token ?: "", session.userId, session.portalId,
            session.messengerAccountId, session.messengerEmailId)
    }

    private fun reportResult(result: ActivityResult, signedIn: MailLoginAccount?) {
        var loginAccount = signedIn
        if (loginAccount != null) {
            // A non-blank id returned by mail creation is copied into the pending account
            val daumId = result.data?.let {
                IntentCompat.getParcelableExtra(it, "key.mail.creation.result", MailCreationResult::class.java)
            }?.daumId
            if (!daumId.isNullOrBlank()) {
                loginAccount = loginAccount.withDaumId(daumId)
            }
        }
        // Success needs both RESULT_OK from the launched activity and a signed-in account;
        // anything else is reported as canceled.
        val resultCode = if (result.resultCode == RESULT_OK && loginAccount != null) {
            RESULT_OK
        } else {
            RESULT_CANCELED
        }
        val resultReceiver = intent?.let {
            IntentCompat.getParcelableExtra(it, "result_receiver", ResultReceiver::class.java)
        }
        // With a receiver, the activity result stays unset. The bundle is null when there is no
        // account.
        if (resultReceiver != null) {
            val bundle = loginAccount?.let {
                Bundle().apply {
                    putParcelable("key.mail.login.account", it)
                }
            }
            resultReceiver.send(resultCode, bundle)
        } else {
            val data = loginAccount?.let {
                Intent().apply {
                    putExtra("key.mail.login.account", it)
                }
            }
            setResult(resultCode, data)
        }
        finish()
    }
}
