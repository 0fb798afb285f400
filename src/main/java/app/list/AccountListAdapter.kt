package app.list

import android.content.Context
import android.view.ViewGroup
import app.mail.util.MailUtils
import net.daum.android.mail.R
import net.daum.android.mail.legacy.model.Account
import android.view.LayoutInflater

/**
 * Accounts are filtered once, at construction, so later account changes need a new adapter.
 */
class AccountListAdapter(context: Context, predicate: (Account) -> Boolean) : ViewHolderAdapter(context, MailUtils.getAccountManager().accounts.filter(predicate).toMutableList()) {

    override fun createViewHolder(parent: ViewGroup?): ViewHolder =
            AccountItemViewHolder(this, LayoutInflater.from(context).inflate(R.layout.setting_account_item_layer, parent, false))
}
