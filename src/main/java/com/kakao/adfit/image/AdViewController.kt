/*
 * Combines ad state and visibility observing with a renderer and resume/pause controls.
 */
package com.kakao.adfit.image

internal interface AdViewController : AdStateObserver, AdVisibilityObserver {
    val renderer: AdRenderer

    fun resume()

    fun pause()
}
