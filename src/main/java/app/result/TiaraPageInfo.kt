/*
 * Holds page and section names plus optional custom props, compared by value on all three fields
 * so that equal infos hash alike. A null customProps adds 0 to the hash and equals only another
 * null.
 */
package app.result

class TiaraPageInfo(

    val customProps: Map<String, Any?>?,

    val pageName: String,

    val sectionName: String) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TiaraPageInfo) return false
        if (pageName != other.pageName) return false
        if (sectionName != other.sectionName) return false
        if (customProps != other.customProps) return false
        return true
    }

    override fun hashCode(): Int {
        var result = pageName.hashCode()
        result = result * 31 + sectionName.hashCode()
        return result * 31 + (customProps?.hashCode() ?: 0)
    }

    override fun toString(): String {
        return "TiaraPageInfo(pageName=" + pageName + ", sectionName=" + sectionName + ", customProps=" + customProps + ")"
    }
}
