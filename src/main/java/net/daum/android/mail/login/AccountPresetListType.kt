package net.daum.android.mail.login

import net.daum.android.mail.command.cinnamon.model.AccountPreset
import sb.TypeCapture

/**
 * Subclassing fixes the full generic type, a nullable list of nullable presets, in the class's
 * supertype.
 */
class AccountPresetListType : TypeCapture<List<AccountPreset?>?>()
