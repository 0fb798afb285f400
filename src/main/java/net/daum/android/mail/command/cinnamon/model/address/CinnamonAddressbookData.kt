/*
 * Response model bundling three lists of addresses, duplicated addresses and groups, which Gson
 * reads from the capitalised JSON keys AddrList, DuplicatedList and GroupList.
 */
package net.daum.android.mail.command.cinnamon.model.address

import net.daum.android.mail.backend.model.base.BaseResponse
import com.google.gson.annotations.SerializedName

data class CinnamonAddressbookData(
        @SerializedName("AddrList")
    val addrList: List<CinnamonAddress> = emptyList(),
        @SerializedName("DuplicatedList")
    val duplicatedList: List<CinnamonAddress> = emptyList(),
        @SerializedName("GroupList")
    val groupList: List<CinnamonAddressGroup> = emptyList()) : BaseResponse()
