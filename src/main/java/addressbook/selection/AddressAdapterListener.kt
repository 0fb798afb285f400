package addressbook.selection

import addressbook.adapter.AddressGroupAdapter
import android.content.Context
import dialog.CustomDialogBuilder
import net.daum.android.mail.R
import net.daum.android.mail.addressbook.model.AddressItem

/**
 * The address rows' listener of an AddressFragment: a group row opens the list of its members,
 * and the delete button removes the address through the fragment's presenter.
 */
class AddressAdapterListener(private val context: Context, private val fragment: AddressFragment) : AddressListFragmentState {

    override fun onExamineGroupAddress(item: AddressItem) {
        val builder = CustomDialogBuilder(context)
        builder.setTitle(R.string.dialog_title_group_member_list)
        builder.setList(AddressGroupAdapter(context, item), null)
        builder.createLongListDialog().show()
    }

    override fun onDelete(item: AddressItem) {
        fragment.presenter.deleteItem(fragment.presenter.addressType, item)
    }
}
