/*
 * Connects the selected-address list in AddressActivity to LocalAddressStore. The adapter starts
 * empty, and each row's delete button removes its address from the store. Every emission of the
 * store's saveSubject goes to a CallbackDispatcher built with this view and 14, and errors go to
 * SelectedAddressesErrorLogger. The view observes the activity lifecycle and disposes its
 * subscription on destroy.
 */
package net.daum.android.mail.addressbook.view

import addressbook.adapter.SelectedAddressAdapter
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.callbacks.CallbackDispatcher
import app.ui.binding.ActivityAddressBinding
import io.reactivex.disposables.Disposable
import android.view.View
import net.daum.android.mail.addressbook.model.AddressItem
import addressbook.selection.SelectedAddressesErrorLogger
import net.daum.android.mail.addressbook.AddressActivity
import java.util.ArrayList
import app.address.LocalAddressStore

class SelectedAddressesListView(private val activity: AddressActivity, val binding: ActivityAddressBinding
) : DefaultLifecycleObserver {
    private val subscription: Disposable
    val adapter: SelectedAddressAdapter

    init {
        this.adapter = SelectedAddressAdapter(this.activity, ArrayList())
        this.binding.listView.setAdapter(this.adapter)
        this.binding.listView.setDivider(null)
        // A delete tap removes the row's address (the button's tag) from the selection.
        val clickListener = View.OnClickListener { v ->
            val item = v.tag as AddressItem
            LocalAddressStore.instance.removeItem(item.getName(), item.getEmail())
        }
        this.adapter.listener = clickListener
        val observeSelectedAddresses = LocalAddressStore.instance.saveSubject
        val subscribe = CallbackDispatcher(this, 14)
        val accept = SelectedAddressesErrorLogger
        val disposable = observeSelectedAddresses.subscribe({ subscribe.invoke(it) }, { accept.invoke(it) })
        this.subscription = disposable
        // Registered last, after the subscription exists, since onDestroy disposes it.
        this.activity.lifecycle.addObserver(this)
    }

    /**
     * Unregisters first, then disposes the subscription unless it is already disposed, so no later
     * store emission reaches this view.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        this.activity.lifecycle.removeObserver(this)
        val subscription = this.subscription
        if (!subscription.isDisposed()) {
            subscription.dispose()
        }

    }

}
