package app.account.command

import net.daum.android.mail.command.cinnamon.model.settings.CinnamonBasicSetting
import net.daum.android.mail.command.cinnamon.model.settings.CinnamonQuotaUsage

/**
 * 사용한 공간, 전체 공간 Property
 */
data class QuotaInfo(@JvmField val quota: CinnamonQuotaUsage, @JvmField val setting: CinnamonBasicSetting)
