/*
 * Looks up the subviews of one address-list row once, in the constructor, so later binding can
 * reuse them without further lookups.
 */
package addressbook.adapter

import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import net.daum.android.mail.R
import net.daum.android.mail.legacy.widget.CheckableRelativeLayout

 class AddressItemHolder(view: View) {
   /**
    * The row view must be a CheckableRelativeLayout, or this cast throws ClassCastException.
    */
   val root: CheckableRelativeLayout = view as CheckableRelativeLayout
   val checkBox: CheckBox = root.findViewById(R.id.address_check)
   val nameView: TextView = root.findViewById(R.id.address_tab_address_name)
   val groupButton: TextView = root.findViewById(R.id.address_tab_group_btn)
   val emailView: TextView = root.findViewById(R.id.address_tab_address_email)
   val profileText: TextView = root.findViewById(R.id.address_tab_profile_text)
   val deleteButton: ImageView = root.findViewById(R.id.address_tab_delete_btn)
}
