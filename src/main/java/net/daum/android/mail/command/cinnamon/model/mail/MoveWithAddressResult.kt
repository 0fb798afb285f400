/*
 * Move result split into succeeded and failed lists.
 */
package net.daum.android.mail.command.cinnamon.model.mail

import net.daum.android.mail.backend.model.base.BaseResponse

data class MoveWithAddressResult(
        val succeeded : List<String> = emptyList(),
        val failed : List<String> = emptyList()) : BaseResponse() {
    val partialSuccess : Boolean
        get() {
            return succeeded.isNotEmpty()
        }

    val success : Boolean
        get() {
            // With one succeeded and one failed, partialSuccess is true but success is false; with
            // both lists empty, both are false.
            return succeeded.isNotEmpty() && failed.isEmpty()
        }
}
