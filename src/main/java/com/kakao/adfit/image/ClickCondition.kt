/*
 * Holds one mutable Long value, starting at zero, with no behavior.
 */
package com.kakao.adfit.image

internal class ClickCondition {
    var value: Long = 0

    companion object
}
