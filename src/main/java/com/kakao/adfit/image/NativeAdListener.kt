/*
 * One listener type joining ad event handlers and ad view event callbacks.
 */
package com.kakao.adfit.image

interface NativeAdListener : AdEventHandlers, AdViewEvents
