/*
 * A lifecycle observer whose six DefaultLifecycleObserver callbacks each throw
 * NullPointerException, so the first lifecycle event dispatched to it fails with that exception.
 */
package net.daum.mf.login.ui.login

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

/**
 * 모든 생명주기 콜백에서 NullPointerException을 던지는 옵저버.
 */
class CloseableLifecycleOwnerObserver : DefaultLifecycleObserver {

    /**
     * Adding this observer to an owner already at CREATED or later replays onCreate at once, so
     * the throw happens during addObserver.
     */
    override fun onCreate(owner: LifecycleOwner) {
        throw NullPointerException()
    }

    override fun onStart(owner: LifecycleOwner) {
        throw NullPointerException()
    }

    override fun onResume(owner: LifecycleOwner) {
        throw NullPointerException()
    }

    override fun onPause(owner: LifecycleOwner) {
        throw NullPointerException()
    }

    override fun onStop(owner: LifecycleOwner) {
        throw NullPointerException()
    }

    override fun onDestroy(owner: LifecycleOwner) {
        throw NullPointerException()
    }
}
