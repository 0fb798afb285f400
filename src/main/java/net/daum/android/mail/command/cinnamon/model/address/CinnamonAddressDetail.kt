/*
 * Response model holding a contact's email, name, addressSeq, cphone and grpseq strings, each
 * defaulting to empty.
 */
package net.daum.android.mail.command.cinnamon.model.address

import net.daum.android.mail.backend.model.base.BaseResponse

data class CinnamonAddressDetail(
    val email: String = "",
    val name: String = "",
    val addressSeq: String = "",
    val cphone: String = "",
    val grpseq: String = "") : BaseResponse()
