/*
 * Passes a request straight through: it starts either the sign-in screen or a browser for a given
 * url. It then hands that activity's result code and data unchanged to its own caller and closes.
 */
package net.daum.mf.login.ui

import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import android.content.Intent
import net.daum.mf.login.ui.login.LoginActivity
import navigation.MailUtils

class BridgeActivity : AppCompatActivity() {

    /**
     * Forwarding the code and data as they are leaves the caller to read the launched activity's
     * result as if it had started it directly.
     */
    private val launcher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        setResult(result.resultCode, result.data)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val intent = intent ?: run {
            finish()
            return
        }
        // After recreation the launched activity is already running and its result still arrives
        // through launcher, so launching again would start a second copy.
        if (savedInstanceState != null) {
            return
        }
        // The extra holds the ordinal of the bridge mode; other values fail like an out-of-range lookup
        when (val mode = intent.getIntExtra("bridge_mode", 0)) {
            0 -> {
                // The sign-in screen, with no login id given.
                launcher.launch(Intent(this, LoginActivity::class.java))
            }
            1 -> {
                launcher.launch(
                    MailUtils.createBrowserIntent(
                        this,
                        intent.getStringExtra("url").orEmpty()
                    )
                )
            }
            else -> throw ArrayIndexOutOfBoundsException(mode)
        }
    }
}
