/*
 * A lifecycle observer that fires one action at the next onStart of the given activity and then
 * unregisters itself.
 */
package net.daum.android.mail.common.base.activity

import androidx.lifecycle.DefaultLifecycleObserver
import app.base.BaseAppCompatActivity
import androidx.lifecycle.LifecycleOwner

/**
 * Runs [startAction] on the next start, then stops observing.
 */
class StartOnceObserver(
    val startAction: () -> Unit,
    val lifecycleOwner: BaseAppCompatActivity,
) : DefaultLifecycleObserver {

    /**
     * Unregisters on destroy as well, so an activity that never starts again does not keep this
     * observer.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        lifecycleOwner.lifecycle.removeObserver(this)
    }

    override fun onStart(owner: LifecycleOwner) {
        startAction()
        lifecycleOwner.lifecycle.removeObserver(this)
    }
}
