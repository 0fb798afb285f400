package addressbook.selection

import android.graphics.Point
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import callback.ButtonClickListener
import click.DispatchingClickListener
import com.bumptech.glide.e_2
import app.ui.binding.ActivityAddressBinding
import app.dispatch.TaskHandler
import app.actionbar.DispatchItemClickListener
import migration.MigrationListener
import net.daum.android.mail.addressbook.AddressActivity
import net.daum.android.mail.common.ui.bubble.view.WriteBubble
import render.BubbleDrawCallback
import java.util.ArrayList
import java.util.HashSet

/**
 * Takes the selected-address views from the binding and fills bubbleConfig once, at construction.
 */
class SelectedAddressHeader(val activity: AddressActivity, binding: ActivityAddressBinding) {
    val bubbleWrap: RelativeLayout = binding.selectedAddressBubbleWrap
    val bubbleLayout: RelativeLayout = binding.selectedBubbleLayout
    val itemLayout: LinearLayout = binding.selectedItemLayout
    val itemBubble: WriteBubble = binding.selectedItemBubble
    val itemText: TextView = binding.selectedItemText

    val bubbleConfig: e_2 = e_2()
    /**
     * The header starts out expanded.
     */
    var expanded = true

    init {
        // The expand button routes its clicks back to this header with dispatch code 5.
        binding.expandSelectedLayoutButton.setOnClickListener(DispatchingClickListener(this, 5))
        // Bubble container that shows the selected addresses
        bubbleConfig.c = Point(0, 0)
        bubbleConfig.b = 1
        bubbleConfig.m = null
        bubbleConfig.n = ButtonClickListener(bubbleConfig, 7)
        bubbleConfig.o = DispatchItemClickListener(bubbleConfig, 2)
        bubbleConfig.p = BubbleDrawCallback(bubbleConfig)
        // The activity is assigned to both g and h.
        bubbleConfig.g = activity
        bubbleConfig.h = activity
        bubbleConfig.e = bubbleLayout
        bubbleConfig.f = null
        // Each header gets its own new ArrayList and HashSet, so these collections start empty and
        // are never shared between instances.
        bubbleConfig.a = ArrayList()
        bubbleConfig.d = HashSet()
        bubbleConfig.j = TaskHandler(this, 25)
        bubbleConfig.k = MigrationListener(17)
    }
}
