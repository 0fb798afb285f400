package net.daum.android.mail.login.account.setting

import android.os.Bundle
import app.ui.binding.ListBinding
import com.google.gson.GsonBuilder
import account.login.BaseAccountActivity
import account.login.PresetClickListener
import account.login.PresetListAdapter
import net.daum.android.mail.R
import net.daum.android.mail.command.cinnamon.model.AccountPreset
import sb.a_2
import java.io.InputStreamReader

class AccountPresetsListActivity : BaseAccountActivity() {
    lateinit var binding: ListBinding
    var presets: List<AccountPreset> = emptyList()
    
    @Suppress("UNCHECKED_CAST")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ListBinding.inflate(layoutInflater).apply {
            setContentBinding(this)
        }
        // Any failure opening or parsing the raw preset file falls back to a single generic e-mail
        // preset, so the list is never empty.
        presets = try {
            val stream = resources.openRawResource(R.raw.account_preset)
            val gson = GsonBuilder().apply {
                b(AccountPreset.AccountPresetTypeDeserializer())
            }.create()
            val listType = object : a_2<List<AccountPreset>>() {}.type
            (gson.b(InputStreamReader(stream), a_2.get(listType)) as Iterable<*>).filterNot {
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
                    useProvider = false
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
