/*
 * Models a version triple plus a pre-release tag. Ordering collapses major, minor and patch into
 * one BigInteger. Equality, hashing and ordering all ignore preRelease.
 */
package window.validation

import java.math.BigInteger

/**
 * A representation of a semantic version number
 *
 *
 * @property major the major version.
 * @property minor the minor version.
 * @property patch the patch version.
 * @property preRelease the pre-release version (optional).
 */
internal class SemanticVersion (
    val major: Int,
    val minor: Int,
    val patch: Int,
    val preRelease: String

) : Comparable<SemanticVersion> {

    /**
     * Computed once on first comparison. For 1.2.3 it is 1,000,000 + 2,000 + 3 = 1,002,003.
     * BigInteger keeps a large major from overflowing Int.
     */
    private val bigInteger: BigInteger by lazy {
        val bigInteger: BigInteger = 1000000.toBigInteger()
        bigInteger * major.toBigInteger() + 1000.toBigInteger() * minor.toBigInteger() + patch.toBigInteger()
    }

    override fun compareTo(other: SemanticVersion): Int {
        return bigInteger.compareTo(other.bigInteger)
    }

    override fun equals(other: Any?): Boolean {
        return other is SemanticVersion
                && (major == other.major)
                && (minor == other.minor)
                && (patch == other.patch)
    }

    /**
     * Leaves out preRelease, matching equals.
     */
    override fun hashCode(): Int {
        var result = 17
        result = 31 * result + major
        result = 31 * result + minor
        result = 31 * result + patch

        return result
    }

    override fun toString(): String {
        // A blank tag is omitted, giving "1.0.0". With "rc1" the result is "1.0.0-rc1".
        val pre: String = if (preRelease.isNotBlank()) "-$preRelease" else ""
        return "$major.$minor.$patch$pre"
    }

    companion object {
        val ZERO = SemanticVersion(0, 0, 0, "")
        val DEFAULT = SemanticVersion(0, 1, 0, "")
        val VERSION_1_0 = SemanticVersion(1, 0, 0, "")
    }
}
