package addressbook.selection

import net.daum.android.mail.addressbook.model.AddressItem

/**
 * What the address list rows ask of the screen that shows them: a group row's member list and the
 * delete button of a row.
 */
interface AddressListFragmentState {
    fun onExamineGroupAddress(item: AddressItem)

    fun onDelete(item: AddressItem)
}
