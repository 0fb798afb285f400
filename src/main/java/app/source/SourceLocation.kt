/*
 * Holds a source position with a file name and a package hash, and compares by value across all
 * five fields.
 */
package app.source

class SourceLocation(
    @JvmField val lineNumber: Int,
    @JvmField val offset: Int,
    @JvmField val length: Int,
    @JvmField val packageHash: Int,
    @JvmField val sourceFile: String?,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SourceLocation) return false

        if (lineNumber != other.lineNumber) return false
        if (offset != other.offset) return false
        if (length != other.length) return false
        if (sourceFile != other.sourceFile) return false
        if (packageHash != other.packageHash) return false

        return true
    }

    /**
     * Folds the fields in order with multiplier 31; a null sourceFile counts as 0 and Int overflow
     * wraps, so (1, 0, 0, 0, null) gives 31^4 = 923521. Equal objects hash alike because equals
     * checks the same fields.
     */
    override fun hashCode(): Int {
        var result = lineNumber
        result = 31 * result + offset
        result = 31 * result + length
        result = 31 * result + (sourceFile?.hashCode() ?: 0)
        result = 31 * result + packageHash
        return result
    }

    override fun toString(): String {
        return "SourceLocation(lineNumber=$lineNumber, offset=$offset, length=$length, sourceFile=$sourceFile, packageHash=$packageHash)"
    }
}
