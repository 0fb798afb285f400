package app.list

import android.content.Context
import android.view.ViewGroup
import app.mail.util.MailUtils
import net.daum.android.mail.R
import net.daum.android.mail.legacy.model.Account
import android.view.LayoutInflater

/**
 * Accounts are filtered at construction and again on each refresh().
 */
class AccountListAdapter(context: Context, private val predicate: (Account) -> Boolean) : ViewHolderAdapter(context, MailUtils.getAccountManager().accounts.filter(predicate).toMutableList()) {

    /** The account rows, in list order. */
    @Suppress("UNCHECKED_CAST")
    val accounts: List<Account>
        get() = dataSet.list as List<Account>

    /** Re-reads the accounts with the same filter and redraws the rows. */
    fun refresh() {
        dataSet.list.clear()
        dataSet.list.addAll(MailUtils.getAccountManager().accounts.filter(predicate))
        notifyDataSetChanged()
    }

    override fun createViewHolder(parent: ViewGroup?): ViewHolder =
            AccountItemViewHolder(this, LayoutInflater.from(context).inflate(R.layout.setting_account_item_layer, parent, false))
}
