/*
 * Supplies rows for the write screen's address autocomplete list from the public resultList, with
 * the current query highlighted in each name and email. getFilter lazily creates one
 * SuggestionFilter that is handed this adapter, and getView reads resultList and query at bind
 * time. Each row's views are found once and kept in an AddressSuggestViewHolder stored in the
 * row's keyed tag, so recycled rows skip inflation and lookups. Highlighting is done by
 * highlightMatches, which wraps each match in a theme-dependent format template before
 * AppUtils.fromHtml turns the markup into styled text.
 */
package app.write.callbacks

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Filter
import android.widget.Filterable
import android.widget.RelativeLayout
import android.widget.TextView
import app.folder.AppUtils
import app.mail.util2.MailUtils
import app.settings.ThemeResolver
import app.suggest.SuggestionFilter
import app.ui.binding.AddressSuggestBinding
import net.daum.android.mail.R
import net.daum.android.mail.addressbook.model.AddressItem
import net.daum.android.mail.write.WriteActivity
import profile.extract.ProfileExtractRequestModel
import avatar.ProfileImageBinder
import java.util.Locale
import androidx.viewbinding.ViewBindings

class AddressSuggestAdapter(context: WriteActivity) : BaseAdapter(), Filterable {

    @JvmField
    var resultList: ArrayList<AddressItem> = arrayListOf()

    @JvmField
    val context: Context = context

    @JvmField
    var query = ""

    @JvmField
    var filter: SuggestionFilter? = null

    override fun getFilter(): Filter {
        // The filter is built on first use and cached in the field, so later calls return the same
        // instance.
        var result = filter
        if (result == null) {
            result = SuggestionFilter(this, 2)
            filter = result
        }
        return result
    }

    override fun getItem(i: Int): Any {
        return resultList[i]
    }

    override fun getItemId(i: Int): Long {
        // A row's id is its position, so ids are not stable when resultList changes.
        return i.toLong()
    }

    override fun getCount(): Int {
        return resultList.size
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val ctx = context

        // A recycled convertView is assumed to come from this adapter; one without the keyed
        // holder tag fails at the cast.
        val item = if (convertView == null) {
            // The row is inflated without a parent and not attached; the adapter returns it for
            // the list to attach.
            val inflated = MailUtils.getLayoutInflater(ctx).inflate(R.layout.address_suggest_row, null, false)
            // Each row view is required; a missing one fails with its resource name
            val suggestEmail = ViewBindings.findChildViewById<View>(inflated, R.id.suggest_email) as TextView?
                ?: throw NullPointerException(
                    "Missing required view with ID: " + inflated.resources.getResourceName(R.id.suggest_email)
                )
            val suggestPrepareText = ViewBindings.findChildViewById<View>(inflated, R.id.suggest_prepare_text) as TextView?
                ?: throw NullPointerException(
                    "Missing required view with ID: " + inflated.resources.getResourceName(R.id.suggest_prepare_text)
                )
            val suggestProfile = ViewBindings.findChildViewById<View>(inflated, R.id.suggest_profile) as TextView?
                ?: throw NullPointerException(
                    "Missing required view with ID: " + inflated.resources.getResourceName(R.id.suggest_profile)
                )
            val suggestText = ViewBindings.findChildViewById<View>(inflated, R.id.suggest_text) as TextView?
                ?: throw NullPointerException(
                    "Missing required view with ID: " + inflated.resources.getResourceName(R.id.suggest_text)
                )
            // The layout's root must be a RelativeLayout, or this cast throws.
            val layout = inflated as RelativeLayout
            val binding = AddressSuggestBinding(layout, suggestEmail, suggestPrepareText, suggestProfile, suggestText)

            AddressSuggestViewHolder(binding).also {
                // The holder goes under the keyed tag, which leaves the view's plain tag free for
                // the bound item set below.
                layout.setTag(R.id.suggest_contentview_tag, it)
            }
        } else {
            convertView.getTag(R.id.suggest_contentview_tag) as AddressSuggestViewHolder
        }

        val suggestItem = resultList[position]
        // On each bind, the root's plain tag is replaced with the current AddressItem.
        item.binding.root.tag = suggestItem


        // The prepare text is hidden on every bind, including recycled rows.
        item.prepareText.visibility = View.GONE

        // The '#' characters are stripped only for display; the profile model below gets the raw
        // name.
        val name = suggestItem.getName()
            .replace("#", "")

        val themeMode = ThemeResolver.getThemeMode(ctx)

        val template = when (themeMode) {
            // 2 is the dark theme (ThemeResolver.isDarkMode)
            2 -> ctx.resources.getString(R.string.suggest_highlight_dark_template)
            else -> ctx.resources.getString(R.string.suggest_highlight_template)
        }

        // With an empty query, highlightMatches returns an empty string, so the name view shows no
        // text.
        val nameString = highlightMatches(name, query, template)
        val builtName = AppUtils.fromHtml(nameString)
        item.suggestText.text = builtName


        val address = suggestItem.getEmail()

        val emailString = highlightMatches(address, query, template)
        val builtEmail = AppUtils.fromHtml(emailString)
        item.email.text = builtEmail

        val TextView = item.profile
        val visibility = TextView.visibility
        // Profile text is bound only when that view is not gone.
        if (visibility != View.GONE) {
            // Built from the unmodified email and name, so profile lookup does not see the '#'
            // removal.
            val profileModel = ProfileExtractRequestModel(suggestItem.getEmail(), suggestItem.getName(), null, false, false)
            ProfileImageBinder.bind(ctx, profileModel, TextView)
        }

        val view = MailUtils.attachLayoutView(item.binding)
        return view
    }

    companion object {
        // Wraps every case-insensitive occurrence of query in text with the format template
        @JvmStatic
        fun highlightMatches(text: String, query: String, template: String): String {
            // An empty text or an empty query gives an empty string, not the text.
            if (text.length == 0 || query.length == 0) return ""
            else {
                try {
                    // Matching is done on uppercased copies, and the positions found are applied
                    // to the original text. This keeps the original casing. Example: text "Kim
                    // Min", query "mi", template "<b>%s</b>". The match is found at 4, so "Kim "
                    // is appended, then "<b>Mi</b>", and startPos becomes 6. No further match is
                    // found, so the tail "n" is added, giving "Kim <b>Mi</b>n".
                    val UPPER_SUGGESTION = text.uppercase(Locale.ROOT)
                    val UPPER_QUERY = query.uppercase(Locale.ROOT)
                    var startPos = 0
                    val sb = StringBuilder()
                    // Each search restarts after the previous match, so matches never overlap:
                    // "aaa" with query "aa" highlights only the first two characters.
                    while (UPPER_SUGGESTION.indexOf(UPPER_QUERY, startPos) != -1) {
                        val foundPos = UPPER_SUGGESTION.indexOf(UPPER_QUERY, startPos)
                        val beforeHighlightPart = text.substring(
                            startPos,
                            foundPos
                        )
                        sb.append(beforeHighlightPart)
                        val highlightPart = String.format(
                            template,
                            text.substring(
                                foundPos,
                                UPPER_QUERY.length + foundPos
                            )
                        )
                        sb.append(highlightPart)
                        startPos = UPPER_QUERY.length + foundPos
                    }
                    // An empty builder means no match was found, and the text comes back
                    // unchanged.
                    if (sb.length == 0) return text
                    else {
                        val afterHighlightPart = text.substring(startPos)
                        sb.append(afterHighlightPart)
                        val result = sb.toString()
                        return result
                    }
                } catch (e: Exception) {
                    // Any failure, such as a template format error or a substring range that no
                    // longer fits after uppercasing, falls back to the plain text.
                    return text
                }
            }
        }
    }
}
