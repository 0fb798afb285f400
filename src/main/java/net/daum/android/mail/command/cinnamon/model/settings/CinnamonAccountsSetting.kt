package net.daum.android.mail.command.cinnamon.model.settings

import net.daum.android.mail.backend.model.base.BaseResponse
import qb.c_2

/**
 * Holds only the sender accounts list, shaped like CinnamonBasicSetting.accounts.
 */
data class CinnamonAccountsSetting(
    @c_2("accounts") val accounts: List<CinnamonSenderItem> = emptyList(),
) : BaseResponse()
