/*
 * Builds the address-tab row, with one inflated tab per entry of
 * AddressManager.availableAddressTypes(), in that order. Each tab is labelled by its source and
 * tagged with its index. Clicking a tab moves the view pager to that index through
 * TabClickListener. Tab 0 is highlighted on construction. A click moves only the pager; the
 * highlight changes only when selectTab is called.
 */
package addressbook.selection

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.address.AddressManager
import app.mail.util2.MailUtils
import app.ui.binding.ActivityAddressBinding
import app.view.animation.getThemeColor
import mail.address.AddressSource
import net.daum.android.mail.R
import net.daum.android.mail.addressbook.AddressActivity
import android.view.LayoutInflater
import androidx.core.view.get

class TabController(
    val activity: AddressActivity,
    val binding: ActivityAddressBinding
) {
    init {
        // Clears earlier children so that building the controller again does not duplicate the
        // tabs.
        binding.tabWrap.removeAllViews()

        // A tab's position in this list is also its pager page index and its view tag.
        for ((index, addressType) in AddressManager.availableAddressTypes().withIndex()) {
            (LayoutInflater.from(activity).inflate(R.layout.address_tab_item, binding.tabWrap, false) as LinearLayout).also {
                it.findViewById<TextView>(R.id.tab_textview).also { view ->
                    view.setText(
                        when (addressType) {
                            AddressSource.DAUM_ADDRESS -> R.string.address_tab_daum_title
                            AddressSource.LOCAL -> R.string.address_tab_phone_title
                            AddressSource.RECENT_ADDRESS -> R.string.address_tab_sent_recent_title
                            AddressSource.ETC -> -1
                        }
                    )
                    view.tag = index
                    view.setOnClickListener(TabClickListener(this, index))
                }
                binding.tabWrap.addView(it)
            }
        }

        // Requires at least one available source, because tabWrap[0] throws
        // IndexOutOfBoundsException on an empty row.
        selectTab(0)
    }

    /**
     * Resets every tab to the unselected style, then restyles only the tab at index, which must be
     * in 0 until childCount. Example: with 3 tabs, selectTab(1) makes tabs 0 and 2 regular
     * sub-colored text, and tab 1 bold with the selected divider color.
     */
    fun selectTab(index: Int) {
        for (i in 0 until binding.tabWrap.childCount) {
            (binding.tabWrap[i] as LinearLayout).also {
                it.findViewById<TextView>(R.id.tab_textview).setTextColor(
                    getThemeColor(activity.baseContext, R.color.mail_text_sub)
                )
                MailUtils.setTextBoldStyle(it.findViewById<TextView>(R.id.tab_textview), false)
                it.findViewById<View>(R.id.address_tab_divider).setBackgroundColor(
                    getThemeColor(activity.baseContext, R.color.mail_divider_color_row)
                )
                // The alpha is 0, so this divider is transparent on unselected tabs.
                it.findViewById<View>(R.id.address_tab_divider_transparent).setBackgroundColor(0x00ffffff)
            }
        }

        (binding.tabWrap[index] as LinearLayout).also {
            it.findViewById<TextView>(R.id.tab_textview).setTextColor(
                getThemeColor(activity.baseContext, R.color.mail_text_normal)
            )
            MailUtils.setTextBoldStyle(it.findViewById<TextView>(R.id.tab_textview), true)
            it.findViewById<View>(R.id.address_tab_divider).setBackgroundColor(
                getThemeColor(activity.baseContext, R.color.address_tab_selected)
            )
            // On the selected tab this divider gets a fixed opaque color, not a theme color.
            it.findViewById<View>(R.id.address_tab_divider_transparent).setBackgroundColor(0xff121212.toInt())
        }
    }
}
