/*
 * Gson response model holding the sender accounts list under the "accounts" key.
 */
package net.daum.android.mail.command.cinnamon.model.settings

import net.daum.android.mail.backend.model.base.BaseResponse
import com.google.gson.annotations.SerializedName

data class CinnamonAccountsSetting(
    @SerializedName("accounts") val accounts: List<CinnamonSenderItem> = emptyList(),
) : BaseResponse()
