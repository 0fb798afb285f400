/*
 * Combines interaction and lifecycle contracts; applyDefaults runs AdLifecycle's default, then
 * initialize.
 */
package com.kakao.adfit.image

interface InteractiveNativeAd : AdInteractions, AdLifecycle {

    override fun applyDefaults() {
        super<AdLifecycle>.applyDefaults()
        initialize()
    }
}
