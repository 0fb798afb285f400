package com.kakao.adfit.image

/**
 * One piece of behaviour bound to a view of an ad layout (a click listener, a description, ...).
 * It is active from creation until unbind(), which undoes the binding once through unbindView().
 */
internal abstract class AdViewBinding {
    private var active = true

    fun isActive(): Boolean = active

    fun unbind() {
        if (!active) {
            return
        }
        active = false
        unbindView()
    }

    protected abstract fun unbindView()
}
