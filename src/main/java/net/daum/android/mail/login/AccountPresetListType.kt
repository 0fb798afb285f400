/*
 * Gson type token for deserializing a nullable list of nullable account presets.
 */
package net.daum.android.mail.login

import net.daum.android.mail.command.cinnamon.model.AccountPreset
import com.google.gson.reflect.TypeToken

class AccountPresetListType : TypeToken<List<AccountPreset?>?>()
