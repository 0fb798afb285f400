package net.daum.mf.login.util

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

/**
 * 해당 View의 LifecycleOwner를 대응하는 속성에 전달받아서 onCreate에 setOnClickListener, onDestroy에 setOnClickListener(null)을 호출할 수 있도록 임시 옵저버를 추가, 이를 통해 View에 콜백 설정과 해제를 할 수 있도록 한다.
 * @param lifecycleOwner 본 뷰를 호스팅하는 LifecycleOwner
 * @param callback setOnClickListener시 명시할 콜백
 */
inline fun View.bindClick(lifecycleOwner: LifecycleOwner, crossinline callback: () -> Unit): Unit = lifecycleOwner.lifecycle.run {
    // An observer added to a destroyed lifecycle gets no events, so nothing is registered.
    if (currentState == Lifecycle.State.DESTROYED) {
        return
    }

    // If the lifecycle is already CREATED or later, addObserver replays ON_CREATE at once and the
    // listener is set immediately.
    addObserver(object : DefaultLifecycleObserver {
        override fun onCreate(owner: LifecycleOwner) {
            this@bindClick.setOnClickListener { callback() }
        }

        override fun onDestroy(owner: LifecycleOwner) {
            this@bindClick.setOnClickListener(null)
        }
    })
}

/**
 * Sets a long click listener on onCreate and clears it on onDestroy of the given LifecycleOwner.
 */
inline fun View.bindLongClick(lifecycleOwner: LifecycleOwner, crossinline callback: () -> Unit): Unit = lifecycleOwner.lifecycle.run {
    if (currentState == Lifecycle.State.DESTROYED) {
        return
    }

    addObserver(object : DefaultLifecycleObserver {
        override fun onCreate(owner: LifecycleOwner) {
            this@bindLongClick.setOnLongClickListener {
                callback()
                // Returning true consumes the long click, so no normal click follows.
                true
            }
        }

        override fun onDestroy(owner: LifecycleOwner) {
            this@bindLongClick.setOnLongClickListener(null)
        }
    })
}

fun hideKeyboard(view: View?) {
    // A null view or a missing InputMethodManager makes this a no-op.
    if (view == null) return
    val context = view.context
    val inputMethodManager =
        context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager ?: return
    if (inputMethodManager.isActive) {
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
