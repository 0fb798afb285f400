/*
 * Shows a list of account presets parsed with Gson from the raw account_preset JSON resource,
 * after removing two preset ids. Item clicks go to PresetClickListener. If opening or parsing the
 * resource throws, a single generic email preset is listed instead.
 */
package net.daum.android.mail.login.account.setting

import android.os.Bundle
import app.ui.binding.ListBinding
import com.google.gson.GsonBuilder
import account.login.BaseAccountActivity
import account.login.PresetClickListener
import account.login.PresetListAdapter
import net.daum.android.mail.R
import net.daum.android.mail.command.cinnamon.model.AccountPreset
import com.google.gson.reflect.TypeToken
import java.io.InputStreamReader

class AccountPresetsListActivity : BaseAccountActivity() {
    lateinit var binding: ListBinding
    /**
     * Stays empty until onCreate assigns either the parsed list or the fallback entry.
     */
    var presets: List<AccountPreset> = emptyList()
    
    @Suppress("UNCHECKED_CAST")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ListBinding.inflate(layoutInflater).apply {
            setContentBinding(this)
        }
        presets = try {
            val stream = resources.openRawResource(R.raw.account_preset)
            val gson = GsonBuilder().apply {
                // AccountPresetType is parsed through its own registered deserializer instead of
                // Gson's default enum handling.
                registerTypeAdapter(AccountPreset.AccountPresetType::class.java, AccountPreset.AccountPresetTypeDeserializer())
            }.create()
            // The anonymous TypeToken subclass keeps the generic List<AccountPreset> type, which a
            // plain class literal would lose to erasure.
            val listType = object : TypeToken<List<AccountPreset>>() {}.type
            (InputStreamReader(stream).use { gson.fromJson(it, TypeToken.get(listType)) } as Iterable<*>).filterNot {
                val preset = it as AccountPreset
                preset.id == "kakao" || preset.id == "daum_as_token"
            } as List<AccountPreset>
        } catch (e: Throwable) {
            listOf(
                AccountPreset(
                    "others",
                    "etc",
                    "",
                    "",
                    AccountPreset.AccountPresetType.EMAIL
                ).apply {
                    isUseProvider = false
                    hint = "example@domain.com"
                }
            )
        }
        
        with(binding) {
            listView.adapter = PresetListAdapter(
                this@AccountPresetsListActivity,
                presets
            )
            listView.onItemClickListener = PresetClickListener(this@AccountPresetsListActivity, 0)
        }
    }
    
}
