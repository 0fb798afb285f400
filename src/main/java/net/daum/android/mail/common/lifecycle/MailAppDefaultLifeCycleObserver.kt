package net.daum.android.mail.common.lifecycle

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

/**
 * A DefaultLifecycleObserver with two more hooks: onRestarted when the owner starts again after
 * it was stopped (not on its first start), and onResume2 on every resume. Subclasses that
 * override onStart, onResume or onStop call super so the hooks keep firing.
 */
open class MailAppDefaultLifeCycleObserver : DefaultLifecycleObserver {
    private var stopped = false

    override fun onStart(owner: LifecycleOwner) {
        if (stopped) {
            stopped = false
            onRestarted(owner)
        }
    }

    override fun onResume(owner: LifecycleOwner) {
        onResume2(owner)
    }

    override fun onStop(owner: LifecycleOwner) {
        stopped = true
    }

    open fun onRestarted(owner: LifecycleOwner) {
    }

    open fun onResume2(owner: LifecycleOwner) {
    }
}
