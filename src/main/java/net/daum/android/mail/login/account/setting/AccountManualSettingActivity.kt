/*
 * Reads the Account to edit from the launching intent and shows a two-button bar whose left and
 * right buttons share ManualSettingClickListener, told apart by the integer passed in. The account
 * is read again when a new intent arrives, and the activity finishes whenever no account can be
 * read.
 */
package net.daum.android.mail.login.account.setting

import android.content.Intent
import android.os.Build
import android.os.Bundle
import app.ui.binding.ButtonBarBinding
import app.mail.ArgumentAccessor
import account.login.BaseAccountActivity
import account.login.ManualSettingClickListener
import net.daum.android.mail.R
import net.daum.android.mail.legacy.model.Account

class AccountManualSettingActivity : BaseAccountActivity() {
    lateinit var binding: ButtonBarBinding

    lateinit var editAccount: Account

    /**
     * The account comes from the "manualAccount" extra: on API 33 and later through
     * ArgumentAccessor, earlier through getSerializableExtra. A null intent or a missing extra
     * ends the activity instead of replacing editAccount.
     */
    private fun loadAccountFromIntent(intent: Intent?) {
        val account = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent?.let { ArgumentAccessor.getManualAccountExtra(it) } as Account?
        } else {
            intent?.getSerializableExtra("manualAccount") as? Account
        }
        if (account != null) {
            editAccount = account
        } else {
            finish()
        }
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ButtonBarBinding.inflate(layoutInflater).apply {
            setContentBinding(this)
        }
        
        loadAccountFromIntent(intent)
        
        binding.leftButton.setOnClickListener(ManualSettingClickListener(this, 0))
        binding.rightButton.setOnClickListener(ManualSettingClickListener(this, 1))
    }
    
    /**
     * A re-delivered intent replaces editAccount, or closes the activity if it carries no account.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        loadAccountFromIntent(intent)
    }
    
}
