package net.daum.android.mail.command.cinnamon.model.address

import net.daum.android.mail.backend.model.base.BaseResponse
import com.google.gson.annotations.SerializedName as JsonField

/**
 * Payload keys are capitalized (AddrList, DuplicatedList, GroupList); absent lists default to
 * empty.
 */
data class CinnamonAddressbookData(
        @JsonField("AddrList")
    val addrList: List<CinnamonAddress> = emptyList(),
        @JsonField("DuplicatedList")
    val duplicatedList: List<CinnamonAddress> = emptyList(),
        @JsonField("GroupList")
    val groupList: List<CinnamonAddressGroup> = emptyList()) : BaseResponse()
