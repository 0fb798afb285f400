/*
 * Mail flags that a change can target, each mapped to a server label.
 */
package net.daum.android.mail.command.cinnamon.model.mail

enum class ModifyAction {
    UNSEEN,
    STAR,
    SPAM,
    ANSWERED;

    private fun label() : String {
        return when(this) {
            UNSEEN -> "UNREAD"
            STAR -> "STARRED"
            SPAM -> "SPAM"
            ANSWERED -> "ANSWERED"
        }
    }

    /**
     * Wraps the label as a one-element JSON array, so STAR gives ["STARRED"].
     */
    fun param() : String {
        return "[\"" + label() + "\"]"
    }
}
