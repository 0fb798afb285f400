/*
 * Hosts the first-run walkthrough screen and logs its creation and destruction. It also locks the
 * screen to portrait on every release except Android 8.0.
 */
package net.daum.android.mail.walkthrough

import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import androidx.datastore.preferences.protobuf.CutoutUtils
import app.base.BaseAppCompatActivity
import app.ui.Logger2
import net.daum.android.mail.R

class WalkthroughActivity : BaseAppCompatActivity() {
    /**
     * Chooses 0 when CutoutUtils reports legacy system UI flags and 3 otherwise.
     */
    override val fullscreenFlags: Long
        get() = when {
            CutoutUtils.usesLegacySystemUiFlags() -> {
                0L
            }
            else -> {
                3L
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val name = "WalkthroughActivity"
        Logger2.debug(name, "[WalkthroughActivity] onCreate ")
        // Android 8.0을 제외하고 세로화면 고정
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        }
        // The orientation is requested before the layout is inflated.
        setContentView(R.layout.activity_walkthrough)
    }

    override fun onDestroy() {
        super.onDestroy()
        Logger2.debug("WalkthroughActivity", "[WalkthroughActivity] onDestroy ")
    }
}
