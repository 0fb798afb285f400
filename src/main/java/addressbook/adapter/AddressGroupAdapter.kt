/*
 * Adapts the children of one group address item for a list dialog. The constructor casts the item
 * to DaumGroupAddressItem and subscribes to its groupChildList. When that source yields a list,
 * the list replaces groupList and notifyDataSetInvalidated makes the dialog redraw. Errors go to
 * GroupDialogErrorLogger, and a completion without a value does nothing, which leaves the list
 * empty. getView fills each row from groupList, binding a profile image and choosing group or
 * personal text.
 */
package addressbook.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import avatar.ProfileImageBinder
import net.daum.android.mail.R
import net.daum.android.mail.addressbook.model.AddressItem
import net.daum.android.mail.addressbook.model.DaumGroupAddressItem
import profile.extract.ProfileExtractRequestModel
import android.view.LayoutInflater
import io.reactivex.internal.functions.Functions

/**
 * 그룹 주소록 대화상자 리스트 어댑터
 */
class AddressGroupAdapter(private val context: Context, item: AddressItem) : BaseAdapter() {

    /**
     * Stays empty, so getCount returns 0, until the subscription delivers a list.
     */
    private var groupList: List<AddressItem> = ArrayList()
    private val disposable: io.reactivex.internal.operators.maybe.MaybeCallbackObserver<List<AddressItem>>

    init {
        // Any item that is not a DaumGroupAddressItem makes this cast throw ClassCastException.
        val list = (item as DaumGroupAddressItem).groupChildList
        val onNext = { items: List<AddressItem> ->
            groupList = items
            notifyDataSetInvalidated()
        }
        val observer = io.reactivex.internal.operators.maybe.MaybeCallbackObserver(
            onNext,
            GroupDialogErrorLogger,
            Functions.EMPTY_ACTION
        )
        // If the source emits synchronously, groupList is already filled when the constructor
        // returns.
        list.subscribe(observer)
        disposable = observer
    }

    override fun getCount(): Int {
        return groupList.size
    }

    override fun getItem(position: Int): Any {
        return groupList[position]
    }

    /**
     * The id is only the row position, so the same id can name a different item after the list is
     * replaced.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.address_group_list_row, null, false)
        }
        val item = groupList[position]

        val profileView = convertView!!.findViewById<TextView>(R.id.address_group_list_profile)
        val nameView = convertView.findViewById<TextView>(R.id.address_group_list_name)
        val emailView = convertView.findViewById<TextView>(R.id.address_group_list_email)

        val profileItem = ProfileExtractRequestModel(item.getEmail(), item.getName(), null, false, false)
        ProfileImageBinder.bind(context, profileItem, profileView)

        // Group rows show the prefixed name and the group description instead of an email.
        if (item.isGroup()) {
            nameView.text = context.getString(R.string.address_group_prefix) + item.getName()
            emailView.text = item.description()
        } else {
            nameView.text = item.getName()
            emailView.text = item.getEmail()
        }

        return convertView
    }

    companion object {
        @JvmField
        val ITEM_TYPE = 0
    }
}
