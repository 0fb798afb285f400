/*
 * Names the four load states: idle, loading, initialized and error.
 */
package com.kakao.adfit.image

internal enum class LoadState {
    IDLE,
    LOADING,
    INITIALIZED,
    ERROR,
}
