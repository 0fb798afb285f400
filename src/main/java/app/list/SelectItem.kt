/*
 * Holds one dialog choice: its display text and an optional Serializable value, which
 * SelectDialogAdapter compares with the selected value.
 */
package app.list

import java.io.Serializable

class SelectItem(
        val desc: String,
        value: Serializable?
) {
    val value: Any? = value

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SelectItem) return false

        if (desc != other.desc) return false
        if (value != other.value) return false

        return true
    }

    /**
     * Items that are equal share desc and value, so they hash alike. The fixed 1 adds the same
     * term to every hash.
     */
    override fun hashCode(): Int {
        var result = desc.hashCode()
        // selectable is always true
        result = 31 * result + 1
        result = 31 * result + (value?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "SelectItem(desc=$desc, selectable=true, value=$value)"
    }
}
