package addressbook.selection

import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.write.address.AddressBubbleManager
import app.listener.DispatchingClickListener
import app.ui.binding.ActivityAddressBinding
import net.daum.android.mail.addressbook.AddressActivity
import net.daum.android.mail.common.ui.bubble.view.WriteBubble

/**
 * Takes the selected-address views from the binding and builds the bubble manager of the selected
 * addresses once, at construction.
 */
class SelectedAddressHeader(val activity: AddressActivity, binding: ActivityAddressBinding) {
    val bubbleWrap: RelativeLayout = binding.selectedAddressBubbleWrap
    val bubbleLayout: RelativeLayout = binding.selectedBubbleLayout
    val itemLayout: LinearLayout = binding.selectedItemLayout
    val itemBubble: WriteBubble = binding.selectedItemBubble
    val itemText: TextView = binding.selectedItemText

    /**
     * Bubbles of the selected addresses in bubbleLayout; the header has no edit field.
     */
    val bubbleConfig: AddressBubbleManager = AddressBubbleManager(activity, activity, bubbleLayout, null)
    /**
     * The header starts out expanded.
     */
    var expanded = true

    /**
     * True while the screen shows no selection (AddressActivity.showNormalMode).
     */
    var isNormalMode = true

    init {
        // The expand button routes its clicks back to this header with dispatch code 5.
        binding.expandSelectedLayoutButton.setOnClickListener(DispatchingClickListener(this, 5))
    }
}
