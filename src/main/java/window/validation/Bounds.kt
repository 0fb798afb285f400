/*
 * Copies a Rect's four edges into a value object with field-wise equality, hashing and a readable
 * string. Width and height are computed from the edges.
 */
package window.validation

import android.graphics.Rect

internal class Bounds (rect: Rect) {
    val left: Int = rect.left
    val top: Int = rect.top
    val right: Int = rect.right
    val bottom: Int = rect.bottom

    /**
     * Becomes negative when right < left or bottom < top.
     */
    val width: Int get() = right - left
    val height: Int get() = bottom - top

    fun toRect() = Rect(left, top, right, bottom)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Requires the exact same class, so subclasses never compare equal.
        if (javaClass != other?.javaClass) return false

        other as Bounds

        if (left != other.left) return false
        if (top != other.top) return false
        if (right != other.right) return false
        if (bottom != other.bottom) return false

        return true
    }

    override fun hashCode(): Int {
        // Example: (1,2,3,4) gives ((1*31+2)*31+3)*31+4 = 31810.
        return ((left * 31 + top) * 31 + right) * 31 + bottom
    }

    override fun toString(): String {
        return Bounds::class.java.simpleName + " { [" +
                left + ',' + top + ',' + right + ',' + bottom +
                "] }"
    }
}
