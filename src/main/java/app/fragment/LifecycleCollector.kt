package app.fragment

import androidx.lifecycle.r_2
import app.mail.display.FeatureFlags
import app.mail.util2.h0_2

suspend fun BaseFragment.collectLifecycle(
    state: r_2,
    block: suspend h0_2.() -> Unit
) {
    // Repeats block against the fragment's own lifecycle, not the view lifecycle.
    FeatureFlags.repeatOnLifecycle(lifecycle, state, block)
}
