/*
 * Feeds an expandable list of addresses: each header is a group name from mGroups, and its rows
 * are the AddressItem list stored under that same name in mChildren. getChildView reuses row views
 * through an AddressItemHolder kept in the view tag. It marks a row checked when
 * LocalAddressStore.instance.items contains the item, and it decides for each row whether the
 * group button or the delete button shows. Clicks go to the optional listener as
 * onExamineGroupAddress or onDelete. getGroupView builds its header views in code rather than from
 * a layout.
 */
package addressbook.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.BaseExpandableListAdapter
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat

import app.ui.DisplayUtils

import app.view.animation.getThemeColor
import app.view.animation.getThemeDrawable
import app.mail.util2.MailUtils.setTextViewBold

import app.mail.util.MailUtils
import app.mail.util2.MailUtils as MailUtils2

import app.write.address.EmailUtils

import mail.address.AddressSource

import addressbook.DaumAddressRepository
import addressbook.selection.AddressListFragmentState

import net.daum.android.mail.R
import net.daum.android.mail.addressbook.model.AddressItem
import net.daum.android.mail.addressbook.model.DaumAddressItem
import android.view.LayoutInflater
import app.address.LocalAddressStore
import app.address.AddressManager

/**
 * listType picks the per-source behaviour: RECENT_ADDRESS rows always show delete, DAUM_ADDRESS
 * rows show it only after the checks in getChildView, and rows from any other source never show
 * it.
 */
class AddressListAdapter(
        context: Context,
        val listType: AddressSource
) : BaseExpandableListAdapter() {
    val mContext: Context = context
    var mGroups: MutableList<String> = ArrayList()
    /**
     * Insertion-ordered map; its keys are the group names listed in mGroups, and getChild and
     * getChildrenCount look rows up by name, not by position.
     */
    var mChildren: MutableMap<String, ArrayList<AddressItem>> = LinkedHashMap()
    /**
     * Optional; while it is null, group-button and delete clicks do nothing.
     */
    var listener: AddressListFragmentState? = null

    /**
     * Returns null when the group name has no entry in mChildren, but an out-of-range
     * groupPosition or childPosition throws instead.
     */
    override fun getChild(groupPosition: Int, childPosition: Int): AddressItem? {
        val key = mGroups[groupPosition]
        val value = mChildren[key]
        return value?.get(childPosition)
    }

    /**
     * The id is the item's hashCode, or childPosition when getChild returns null, so two items
     * with equal hashes share an id.
     */
    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return getChild(groupPosition, childPosition)?.hashCode()?.toLong() ?: childPosition.toLong()
    }

    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup?): View {
        val dataItem: AddressItem? = getChild(groupPosition, childPosition)
        // Only a freshly inflated row gets a new holder and the transparent checkbox drawable;
        // recycled rows skip both steps.
        val view: View = convertView ?: LayoutInflater.from(mContext).inflate(R.layout.address_tab_list_row_new, null, false).apply {
            val addressItemHolder = AddressItemHolder(this)
            addressItemHolder.checkBox.setButtonDrawable(ResourcesCompat.getDrawable(mContext.resources, R.drawable.transparent, null))
            tag = addressItemHolder
        }

        // A convertView whose tag is not a holder gets a new holder on every call, and that holder
        // is never stored back in the tag.
        val vh: AddressItemHolder = when (val holderObject = view.tag) {
            is AddressItemHolder -> holderObject
            else -> AddressItemHolder(view)
        }

        dataItem?.let {
            // The checked state is read from the shared store on every bind rather than kept in
            // the row, so a recycled view shows the current selection.
            val isChecked: Boolean = LocalAddressStore.instance.items.contains(dataItem)
            vh.root.isChecked = isChecked

            vh.bindRowState(mContext)
            vh.checkBox.isChecked = vh.root.isChecked
            // A new listener is attached on each bind and replaces the one left by the row's
            // previous item.
            vh.checkBox.setOnCheckedChangeListener(
                    CheckChangeListener(this, vh)
            )

            // The (group, child) pair is stored on the button instead of being captured, so the
            // click handler looks the item up again at click time.
            val selection = Pair(groupPosition, childPosition)
            vh.groupButton.run {
                tag = selection
                if (dataItem.isGroup()) {
                    visibility = View.VISIBLE
                    background = getThemeDrawable(mContext, R.drawable.selector_write_btn_tome)
                    setTextColor(getThemeColor(mContext, R.color.write_tome_text_color))

                    // Group rows show the group prefix string before the name, and the item's
                    // description where an email would be.
                    vh.nameView.text = mContext.getString(R.string.address_group_prefix) + dataItem.getName()
                    vh.emailView.text = dataItem.description()
                } else {
                    visibility = View.GONE

                    vh.nameView.text = dataItem.getName()
                    vh.emailView.text = dataItem.getEmail()
                }

                setOnClickListener { v ->
                    // the tag holds the (group, child) position of the row
                    val position = v.tag as Pair<*, *>
                    // The non-null assertion throws if, at click time, the group no longer has a
                    // child list under its name.
                    listener?.onExamineGroupAddress(getChild(position.first as Int, position.second as Int)!!)
                }
            }

            // Recent-address rows skip all the checks below and always end with a visible delete
            // button.
            val deleteShowCondition: Boolean =
                    listType == AddressSource.RECENT_ADDRESS

            if (!deleteShowCondition) {
                // This is true only for a DaumAddressItem whose account email passes
                // EmailUtils.isDaumEmail, whose own email matches the domain rules, and whose id
                // is negative. Because && binds tighter than ||, the domain rule reads: (the email
                // contains "+" and ends with one of the first two suffixes) or it ends with one of
                // the last three suffixes.
                val bDaumEmailPlus: Boolean = when (dataItem) {
                    is DaumAddressItem -> {
                        val account = MailUtils
                                .getAccountManager()
                                .getAccountById(dataItem.accountId)

                        if (EmailUtils.isDaumEmail(account?.email)) {
                            val email = dataItem.getEmail()
                            email != null
                                    && (email.contains("+")
                                    && (email.endsWith("@daum.net") || email.endsWith("@hanmail.net"))
                                    || email.endsWith("@kakaocorp.com")
                                    || email.endsWith("@daumkakao.com")
                                    || email.endsWith("@daumcorp.com"))
                                    && dataItem.id < 0
                        } else {
                            false
                        }
                    }
                    else -> false
                }

                // Delete is hidden for any list other than DAUM_ADDRESS, for group items, and for
                // the rows flagged above. The early return also leaves the group button in the
                // state set earlier.
                if (listType != AddressSource.DAUM_ADDRESS
                        || dataItem.isGroup()
                        || bDaumEmailPlus) {
                    vh.deleteButton.visibility = View.GONE
                    return view
                }

                val addressManager = AddressManager.instance
                // Rows that reach this point must be DaumAddressItem; any other type throws
                // ClassCastException.
                val item = dataItem as DaumAddressItem
                val cache = addressManager.sources[AddressSource.DAUM_ADDRESS] as? DaumAddressRepository

                if (cache != null) {
                    // Ids listed under the item's account in the repository's nonRemovableIds keep
                    // delete hidden; when there is no repository or no entry, delete shows.
                    val nonRemovableIds = cache.nonRemovableIds[item.accountId]
                    if (nonRemovableIds != null && nonRemovableIds.contains(item.id)) {
                        vh.deleteButton.visibility = View.GONE
                        return view
                    }
                }
            }

            vh.deleteButton.run {
                visibility = View.VISIBLE

                setOnClickListener {
                    listener?.onDelete(dataItem)
                }
            }

            // Any row that shows delete hides the group button, overriding the VISIBLE set above
            // for group items in the recent-address list.
            vh.groupButton.visibility = View.GONE
        }

        return view
    }

    /**
     * Written as an extension so it can reach the holder's fields directly. A checked row gets a
     * flat theme colour and an unchecked row a selector drawable. The profile text is replaced by
     * a check-on or check-off image, and its text is cleared.
     */
    fun AddressItemHolder.bindRowState(parent: Context) {
        if (checkBox.isChecked) {
            root.setBackgroundColor(getThemeColor(parent, R.color.message_list_row_checked_bg))
        } else {
            root.background = getThemeDrawable(parent, R.drawable.selector_message_list_row_bg)
        }

        ResourcesCompat.getDrawable(parent.resources
                , if (checkBox.isChecked) {
            R.drawable.btn_check_on
        } else {
            R.drawable.btn_check_off
        }, null)?.let {
            profileText.background = it
            profileText.text = ""
        }
    }

    /**
     * Returns 0 for a groupPosition at or past the end, or for a group name missing from
     * mChildren, where getChild would throw or return null.
     */
    override fun getChildrenCount(groupPosition: Int): Int {
        return if (mGroups.size > groupPosition
                && mChildren[mGroups[groupPosition]] != null) {
            val childList = mChildren[mGroups[groupPosition]]
            childList?.size ?: 0
        } else {
            0
        }
    }

    override fun getGroup(groupPosition: Int): Any {
        return mGroups[groupPosition]
    }

    override fun getGroupCount(): Int {
        return mGroups.size
    }

    /**
     * The id is the hash of the group name, so two groups with the same name share an id.
     */
    override fun getGroupId(groupPosition: Int): Long {
        return mGroups[groupPosition].hashCode().toLong()
    }

    /**
     * The recent-address header is matched by label with case ignored and is only an empty 7 dp
     * spacer. Every other header is a frame 41 dp plus one pixel tall, holding a divider and a
     * label aligned to the bottom.
     */
    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup?): View {
        val groupName = mGroups[groupPosition]
        val context = mContext

        var view: View
        val yMargin = DisplayUtils.dpToPxInt(context, 7)

        if (groupName.equals(AddressSource.RECENT_ADDRESS.label, /*ignoreCase=*/ true)) {
            val frame = RelativeLayout(context)
            frame.layoutParams = AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, yMargin)
            view = frame
        } else {
            val height = DisplayUtils.dpToPxInt(context, 41)
            val frame = RelativeLayout(context)
            frame.layoutParams = AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, height + 1)
            frame.setBackgroundColor(getThemeColor(context, R.color.message_list_row_default))
            view = frame

            // The first header gets no divider line; later headers get a 0.5 dp line set 7 dp from
            // the top.
            if (groupPosition != 0) {
                val line = View(context)
                val lineHeight = DisplayUtils.dpToPx(context, 0.5f)
                val lineParam = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, lineHeight)
                lineParam.setMargins(0, DisplayUtils.dpToPxInt(context, 7), 0, 0)
                line.layoutParams = lineParam
                line.setBackgroundColor(getThemeColor(context, R.color.mail_divider_color_row))
                frame.addView(line)
            }

            val text = when (convertView) {
                is TextView -> convertView
                else -> {
                    val holder = TextView(context).apply {
                        isFocusable = true

                        this.height = height
                        gravity = android.view.Gravity.BOTTOM
                        // The label is inset 16 dp from the left and sits at the bottom of the 41
                        // dp row.
                        setPadding(DisplayUtils.dpToPxInt(
                                this.context, 16), 0, 0, 0)
                        textSize = 14f

                        setTextColor(getThemeColor(
                                this.context, R.color.address_group_text_color))
                    }.also {
                        setTextViewBold(it /*textView*/, false)
                    }
                    holder
                }
            }.also {
                it.text = groupName
            }

            frame.addView(text)
        }

        return view
    }

    /**
     * This promise relies on the hash-based ids from getGroupId and getChildId.
     */
    override fun hasStableIds(): Boolean {
        return true
    }

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return true
    }

    companion object {
        const val defaultViewType = 0
    }
}
