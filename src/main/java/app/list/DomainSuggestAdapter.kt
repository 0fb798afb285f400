/*
 * Suggestion adapter for email domains on the auto-setting screen. The constructor keeps in
 * domainList only the domains that isInternalEmail rejects once "@" is put in front of them. The
 * displayed rows start as an empty list, and getFilter returns a SuggestionFilter built on this
 * adapter.
 */
package app.list

import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import app.suggest.SuggestionFilter
import account.login.isInternalEmail
import net.daum.android.mail.R
import net.daum.android.mail.login.account.setting.AccountAutoSettingActivity
import android.view.LayoutInflater

class DomainSuggestAdapter(
    context: AccountAutoSettingActivity,
    _domainList: List<*>,
) : ViewHolderAdapter(context, ArrayList<Any>()), Filterable {
    val domainList: ArrayList<Any>
    override fun getFilter(): Filter {
        return filter
    }

    private val filter: Filter = SuggestionFilter(this, 1)

    init {
        domainList = ArrayList()
        for (dm in _domainList) {
            // Each entry must be a String; any other element throws a ClassCastException at this
            // cast.
            if (isInternalEmail("@" + dm as String)) {
                continue
            }
            domainList.add(dm)
        }
    }

    override fun createViewHolder(parent: ViewGroup?): ViewHolder =
            DomainSuggestViewHolder(this, LayoutInflater.from(context).inflate(R.layout.domain_suggest_row, parent, false))

    companion object {
        private const val defaultValue = 0
    }
}
