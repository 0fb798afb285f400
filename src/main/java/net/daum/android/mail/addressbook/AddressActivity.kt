/*
 * Runs an address-picking screen: it inflates the layout, builds its view binding by hand, and
 * wires close and done clicks, a ViewPager2 of address-type pages tied to a tab row, and header
 * and list helpers for the current selection. Selection changes arrive through the shared
 * LocalAddressStore.instance saveSubject, and each event is handed to SelectionChangedLambda.
 * showNormalMode resets the header and empties that shared store. In onCreate the binding must
 * exist before the helpers are built, and the helpers must exist before showNormalMode runs;
 * onDestroy ends the subscription and then empties the store again.
 */
package net.daum.android.mail.addressbook

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.viewpager2.widget.ViewPager2

import addressbook.adapter.AddressPagerAdapter
import app.address.AddressClickListener
import app.address.AddressManager
import app.address.SelectionChangedLambda
import app.base.BaseAppCompatActivity
import app.ui.binding.ActivityAddressBinding
import net.daum.android.mail.R
import net.daum.android.mail.addressbook.view.SelectedAddressesListView
import net.daum.android.mail.common.ui.bubble.view.WriteBubble
import addressbook.selection.SelectedAddressHeader
import addressbook.selection.TabController
import app.view.animation.getThemeDrawableId

import io.reactivex.disposables.Disposable
import androidx.viewbinding.ViewBindings
import app.address.LocalAddressStore

class AddressActivity : BaseAppCompatActivity() {

    val TAG = "AddressActivity"
    lateinit var binding: ActivityAddressBinding
    lateinit var addressTabs: TabController
    lateinit var addressBubbleView: SelectedAddressHeader
    private lateinit var addressSelectedListView: SelectedAddressesListView
    private lateinit var disposable: Disposable

    /**
     * Set from the "addressItemType" intent extra in onCreate; stays 1 when the intent has no
     * extras or lacks that key.
     */
    var addressItemType = 1

    companion object {
        const val NO_FLAGS = 0
    }


    override val fullscreenFlags: Long
        get() = 1L

    /**
     * Reads addressSelectedListView, so it must not be called before onCreate has assigned that
     * helper.
     */
    fun collapseSelectedList() {
        binding.expandButton.setBackgroundResource(getThemeDrawableId(this, R.drawable.btn_contacts_down))
        binding.expandButton.contentDescription = getString(R.string.accessibility_address_expand_selected_list)
        addressSelectedListView.binding.listWrap.visibility = View.GONE
    }

    /**
     * Returns the header to its plain title state, hiding the done button and count, and resets
     * and hides the bubble row.
     */
    fun showNormalMode() {
        binding.title.visibility = View.VISIBLE
        binding.doneBtn.visibility = View.GONE
        binding.count.visibility = View.GONE

        addressBubbleView.bubbleConfig.reset()
        addressBubbleView.bubbleWrap.visibility = View.GONE
        addressBubbleView.isNormalMode = true
        collapseSelectedList()

        val addressStore = LocalAddressStore.instance
        val selectedItems = addressStore.items
        // The store is cleared and announced only when it holds items. With 3 items, subscribers
        // get one onNext carrying the now-empty collection; with 0 items, nothing is sent.
        if (selectedItems.size > 0) {
            selectedItems.clear()
            addressStore.saveSubject.onNext(selectedItems)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Inflated with no parent and without attaching, so the view can be handed to
        // setBindingContent below.
        val view = layoutInflater.inflate(R.layout.activity_address, null, false)

        // Thrown when a view the layout must contain cannot be found
        fun missingView(id: Int): Nothing =
                throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))

        // Each required child is looked up by ID, and a missing one throws with its resource name.
        // A view of the wrong type fails the cast with a ClassCastException instead.
        val closeBtn = ViewBindings.findChildViewById<View>(view, R.id.address_close_btn) as ImageView? ?: missingView(R.id.address_close_btn)
        val count = ViewBindings.findChildViewById<View>(view, R.id.address_count) as TextView? ?: missingView(R.id.address_count)
        val doneBtn = ViewBindings.findChildViewById<View>(view, R.id.address_done_btn) as TextView? ?: missingView(R.id.address_done_btn)
        // Checked only for presence; the result is not kept because the binding has no slot for
        // it.
        ViewBindings.findChildViewById<View>(view, R.id.address_header) as LinearLayout? ?: missingView(R.id.address_header)
        // The root itself must be a RelativeLayout, or this cast throws.
        val rootLayout = view as RelativeLayout
        val tabPager = ViewBindings.findChildViewById<View>(view, R.id.address_tab_pager) as ViewPager2? ?: missingView(R.id.address_tab_pager)
        val title = ViewBindings.findChildViewById<View>(view, R.id.address_title) as TextView? ?: missingView(R.id.address_title)
        ViewBindings.findChildViewById<View>(view, R.id.anchor_divider) ?: missingView(R.id.anchor_divider)
        ViewBindings.findChildViewById<View>(view, R.id.cutout_area_padding) ?: missingView(R.id.cutout_area_padding)
        val expandButton = ViewBindings.findChildViewById<View>(view, R.id.expand_selected_layout_button) as ImageView?
                ?: missingView(R.id.expand_selected_layout_button)
        val bubbleWrap = ViewBindings.findChildViewById<View>(view, R.id.selected_address_bubble_wrap) as RelativeLayout?
                ?: missingView(R.id.selected_address_bubble_wrap)
        val bubbleLayout = ViewBindings.findChildViewById<View>(view, R.id.selected_bubble_layout) as RelativeLayout?
                ?: missingView(R.id.selected_bubble_layout)
        val selectedItemBubble = ViewBindings.findChildViewById<View>(view, R.id.selected_item_bubble) as WriteBubble?
                ?: missingView(R.id.selected_item_bubble)
        val selectedItemLayout = ViewBindings.findChildViewById<View>(view, R.id.selected_item_layout) as LinearLayout?
                ?: missingView(R.id.selected_item_layout)
        val selectedItemText = ViewBindings.findChildViewById<View>(view, R.id.selected_item_text) as TextView?
                ?: missingView(R.id.selected_item_text)
        val listWrap = ViewBindings.findChildViewById<View>(view, R.id.selected_list_wrap) as LinearLayout?
                ?: missingView(R.id.selected_list_wrap)
        val selectedListView = ViewBindings.findChildViewById<View>(view, R.id.selected_listview) as ListView?
                ?: missingView(R.id.selected_listview)
        val tabWrap = ViewBindings.findChildViewById<View>(view, R.id.tab_wrap) as LinearLayout? ?: missingView(R.id.tab_wrap)
        ViewBindings.findChildViewById<View>(view, R.id.view_pager_wrap) as LinearLayout? ?: missingView(R.id.view_pager_wrap)

        // The argument order must match the ActivityAddressBinding constructor, since most of
        // these are views of the same types and a swap would still compile.
        binding = ActivityAddressBinding(rootLayout, closeBtn, count, doneBtn, tabPager, title, expandButton,
                bubbleWrap, bubbleLayout, selectedItemBubble, selectedItemLayout, selectedItemText, listWrap,
                selectedListView, tabWrap)
        setBindingContent(binding)
        updateStatusBarMode(true)

        intent.extras?.let {
            addressItemType = it.getInt("addressItemType", 1)
        }

        binding.closeBtn.setOnClickListener(AddressClickListener(this, 0))
        binding.doneBtn.setOnClickListener(AddressClickListener(this, 1))

        // Keeps up to three pages on each side of the current one alive, so nearby tabs are not
        // rebuilt on every swipe.
        binding.tabPager.offscreenPageLimit = 3
        AddressManager.instance
        // The pager has one page for each entry returned by availableAddressTypes, and the page
        // positions line up with the tab indices passed to selectTab.
        binding.tabPager.adapter = AddressPagerAdapter(this, AddressManager.availableAddressTypes())
        // The tab row follows the page shown in the pager.
        binding.tabPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                addressTabs.selectTab(position)
            }
        })

        // These helpers take the finished binding, so they must be built after it is set;
        // showNormalMode and collapseSelectedList depend on them.
        addressTabs = TabController(this, binding)
        addressBubbleView = SelectedAddressHeader(this, binding)
        addressSelectedListView = SelectedAddressesListView(this, binding)

        // In RxJava the first lambda handles each emitted selection and the second handles an
        // error. Both forward to SelectionChangedLambda, using codes 0 and 1 to tell the two paths
        // apart.
        disposable = LocalAddressStore.instance.saveSubject
                .subscribe(
                        { SelectionChangedLambda(this@AddressActivity, 0).invoke(it) }
                        , { SelectionChangedLambda(this@AddressActivity, 1).invoke(it) }
                )


        // Runs last because it uses addressBubbleView and addressSelectedListView. The screen
        // therefore opens with an empty shared selection.
        showNormalMode()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The subscription is disposed before the store is cleared below, so this screen does not
        // receive the final empty emission.
        if (!disposable.isDisposed) {
            disposable.dispose()
        }

        // Same clearing as in showNormalMode: the LocalAddressStore.instance store is left empty after this screen
        // closes, and subscribers are told once if it held items.
        val addressStore = LocalAddressStore.instance
        val selectedItems = addressStore.items
        if (selectedItems.size > 0) {
            selectedItems.clear()
            addressStore.saveSubject.onNext(selectedItems)
        }
    }
}
