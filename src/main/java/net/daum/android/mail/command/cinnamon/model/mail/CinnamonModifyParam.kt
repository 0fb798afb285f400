/*
 * Builds the parameter for one batch change to mails: each factory picks ADD or REMOVE, fixes the
 * action, and formats the ids as a bracketed list of quoted strings. The private constructor means
 * instances come only from these factories.
 */
package net.daum.android.mail.command.cinnamon.model.mail

import mail.widget.SwitchState

/**
 * Cinnamon mail 처리 명령을 이용하기 위한 모델
 */
data class CinnamonModifyParam private constructor(
        val type: ModifyType,
        val action: ModifyAction,
        val mailIdsParam: String) {

    fun validate(): Boolean {
        return mailIdsParam.isNotEmpty()
    }

    companion object {

        @JvmStatic
        fun seenParam(seen: Boolean, mailIds: Array<String>): CinnamonModifyParam {
            // Marking as seen removes the UNSEEN label. For example, seenParam(true, ["a", "b"])
            // gives REMOVE, UNSEEN and ["a","b"].
            val type = if (seen) ModifyType.REMOVE else ModifyType.ADD
            val action = ModifyAction.UNSEEN
            // Each id is wrapped in double quotes and joined by commas, so an empty array yields
            // "[]".
            val mailIdsParam = mailIds.joinToString(separator = ",") { "\"$it\"" }
            return CinnamonModifyParam(type, action, "[$mailIdsParam]")
        }

        @JvmStatic
        fun starParam(star: SwitchState, mailIds: Array<String>): CinnamonModifyParam {
            // Only SwitchState.OFF removes the star; any other state adds it.
            val type = if (SwitchState.OFF == star) ModifyType.REMOVE else ModifyType.ADD
            val action = ModifyAction.STAR
            val mailIdsParam = mailIds.joinToString(separator = ",") { "\"$it\"" }
            return CinnamonModifyParam(type, action, "[$mailIdsParam]")
        }

        @JvmStatic
        fun spamParam(spam: Boolean, mailIds: Array<String>): CinnamonModifyParam {
            // This is the reverse of seenParam: true adds the SPAM label and false removes it.
            val type = if (spam) ModifyType.ADD else ModifyType.REMOVE
            val action = ModifyAction.SPAM
            val mailIdsParam = mailIds.joinToString(separator = ",") { "\"$it\"" }
            return CinnamonModifyParam(type, action, "[$mailIdsParam]")
        }

        fun answeredParam(mailIds: Array<String>): CinnamonModifyParam {
            val type = ModifyType.ADD
            val action = ModifyAction.ANSWERED
            val mailIdsParam = mailIds.joinToString(separator = ",") { "\"$it\"" }
            return CinnamonModifyParam(type, action, "[$mailIdsParam]")
        }

    }
}
