/*
 * Pairs an output buffer with a line predicate; equality compares both fields, and toString
 * reports a fixed name beside them.
 */
package app.log

import about.StringPredicate

internal class ExtractInfo(
    val output: StringBuilder,
    val filter: StringPredicate
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ExtractInfo) return false
        // StringBuilder keeps Object equality, so two instances match only when they share the
        // same buffer.
        return output == other.output && filter == other.filter
    }

    // The name is always "crash=" and takes part in the hash.
    override fun hashCode(): Int = 31 * (31 * "crash=".hashCode() + output.hashCode()) + filter.hashCode()

    override fun toString(): String = "ExtractInfo(name=crash=, output=$output, filter=$filter)"
}
