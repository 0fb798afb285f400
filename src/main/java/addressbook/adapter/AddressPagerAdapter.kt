/*
 * Supplies one AddressFragment for each AddressSource to a ViewPager2, passing the source in the
 * fragment arguments under the key "addressType".
 */
package addressbook.adapter

import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

import addressbook.selection.AddressFragment

import mail.address.AddressSource

import net.daum.android.mail.addressbook.AddressActivity

class AddressPagerAdapter(
        addressActivity: AddressActivity,
        typeList: Array<AddressSource>)
    : FragmentStateAdapter(addressActivity) {
    val addressTypes: Array<AddressSource> = typeList
    /**
     * Entries are only added or overwritten, so fragments the pager has since destroyed remain
     * referenced here.
     */
    val fragmentsByPosition: HashMap<Int, Fragment> = HashMap()

    override fun getItemCount() = addressTypes.size

    override fun createFragment(position: Int): Fragment {
        val fragment = AddressFragment()
        val type = addressTypes[position]
        val args = Bundle()
        args.putSerializable("addressType", type)
        fragment.setArguments(args)
        fragmentsByPosition[position] = fragment

        return fragment
    }

}
