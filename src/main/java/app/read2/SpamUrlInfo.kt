/*
 * Holds found URLs and a spam flag; detection counts only when the flag is set and the list is
 * non-empty.
 */
package app.read2

data class SpamUrlInfo(val urls: List<String>, val hasSpamUrl: Boolean) {
    val isSpamUrlDetected: Boolean
        get() = hasSpamUrl && urls.isNotEmpty()

    override fun hashCode(): Int {
        return (if (hasSpamUrl) 1 else 0) * 31 + urls.hashCode()
    }

    override fun toString(): String {
        return "hasSpamUrl:$hasSpamUrl urls:${urls.size} exist:$isSpamUrlDetected"
    }
}
