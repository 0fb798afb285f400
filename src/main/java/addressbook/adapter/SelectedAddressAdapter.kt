/*
 * Lists the chosen addresses, one row for each entry in list, and forwards every delete-button
 * click to listener. getView fills the name and email views, or for a group the prefixed name and
 * the description, and binds a profile image through ProfileImageBinder. It tags the delete button
 * with the row's AddressItem, so the listener can read which item was tapped from the clicked
 * view's tag. listener is lateinit and must be assigned before the first delete click, otherwise
 * onClick throws.
 */
package addressbook.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import java.util.ArrayList

import net.daum.android.mail.R
import net.daum.android.mail.addressbook.model.AddressItem

import profile.extract.ProfileExtractRequestModel
import avatar.ProfileImageBinder
import android.view.LayoutInflater

class SelectedAddressAdapter(
        val context: Context,
        var list: ArrayList<AddressItem>) : BaseAdapter(), View.OnClickListener {
    lateinit var listener: View.OnClickListener

    override fun getCount() = list.size


    override fun getItem(position: Int): Any = list[position]

    /**
     * Ids are plain positions, so they shift whenever list changes.
     */
    override fun getItemId(position: Int) = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val context = this.context

        val row: View = convertView
                ?: LayoutInflater.from(context).inflate(R.layout.address_selected_list_row_new, null, false)

        val data = list[position]
        val nameView = row.findViewById<TextView>(R.id.address_row_name)
        val emailView = row.findViewById<TextView>(R.id.address_row_email)
        val profile = row.findViewById<TextView>(R.id.address_selected_profile_text)

        if (data.isGroup()) {
            nameView.text = context.getString(R.string.address_group_prefix) + data.getName()
            emailView.tag = data
            emailView.text = data.description()
        } else {
            nameView.text = data.getName()
            emailView.text = data.getEmail()
        }

        ProfileImageBinder.bind(context,
                if (data.isGroup()) {
                    // Every group row passes the same fixed identifier in place of an email
                    // address.
                    ProfileExtractRequestModel("GroupAddress", null, null, false, false)
                } else {
                    ProfileExtractRequestModel(data.getEmail(), data.getName(), null, false, false)
                },
                profile
        )

        val deleteButton: ImageView = row.findViewById<View>(R.id.address_delete) as ImageView
        deleteButton.run {
            tag = data
            setOnClickListener(this@SelectedAddressAdapter)
        }

        row.findViewById<View>(R.id.selected_divider)?.let {
            // The divider is hidden only under the last row.
            it.visibility = if (position == count - 1)
                View.GONE
            else
                View.VISIBLE
        }

        return row
    }

    override fun onClick(v: View?) {
        listener.onClick(v)
    }
}
