/*
 * Adds the boolean extra "support_navigation_bar" = true to the given intent and returns that same
 * intent for chaining; withNavBar is the shared instance.
 */
package app.setting.ui

import android.content.Intent
import kotlin.jvm.internal.Lambda

class NavBarIntentInitializer(
    arity: Int,
) : Lambda<Intent>(arity), (Intent) -> Intent {
    override fun invoke(intent: Intent): Intent {
        intent.putExtra("support_navigation_bar", true)
        return intent
    }

    companion object {
        @JvmField
        val withNavBar = NavBarIntentInitializer(1)
    }
}
