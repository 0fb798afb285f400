/*
 * Binds one suggestion row from a Pair of two strings: the first is shown with "@" appended and
 * the second as the domain. For example, ("user", "example.com") shows "user@" and "example.com".
 */
package app.list

import android.view.View
import android.widget.TextView
import net.daum.android.mail.R

class DomainSuggestViewHolder(private val adapter: DomainSuggestAdapter, root: View) : ViewHolder(root) {
    private val userId = root.findViewById<TextView>(R.id.userid_assist)
    private val domain = root.findViewById<TextView>(R.id.domain_text)
    override fun bind() {
        val position = position
        val domainItem = adapter.getItem(position) as Pair<*, *>
        userId.text = """${domainItem.first as String}@"""
        domain.text = domainItem.second as String
    }
}
