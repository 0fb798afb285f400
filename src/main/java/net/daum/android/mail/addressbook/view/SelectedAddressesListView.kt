package net.daum.android.mail.addressbook.view

import addressbook.adapter.SelectedAddressAdapter
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.callbacks.CallbackDispatcher
import app.sidemenu.FunctionAdapter2
import app.ui.binding.ActivityAddressBinding
import disposable.SubscriptionHandle
import listener.DispatchingClickListener
import addressbook.selection.SelectedAddressesErrorLogger
import net.daum.android.mail.addressbook.AddressActivity
import java.util.ArrayList
import app.address.LocalAddressStore

/**
 * Shows the selected addresses and keeps them updated for as long as the activity lives.
 */
class SelectedAddressesListView(private val activity: AddressActivity, val binding: ActivityAddressBinding
) : DefaultLifecycleObserver {
    private val subscription: SubscriptionHandle
    val adapter: SelectedAddressAdapter

    init {
        this.adapter = SelectedAddressAdapter(this.activity, ArrayList())
        this.binding.listView.setAdapter(this.adapter)
        this.binding.listView.setDivider(null)
        val clickListener: DispatchingClickListener = DispatchingClickListener(
            this,
            6
        )
        this.adapter.clickListener = clickListener
        val observeSelectedAddresses = LocalAddressStore.instance.b
        val subscribe = CallbackDispatcher(this, 14)
        val function = FunctionAdapter2(21, subscribe)
        val accept = SelectedAddressesErrorLogger.INSTANCE
        // Updates go through the callback dispatcher, and stream errors go to
        // SelectedAddressesErrorLogger.
        val disposable = observeSelectedAddresses.subscribe(function, FunctionAdapter2(22, accept))
        this.subscription = disposable
        // Registered so that onDestroy can release the subscription.
        this.activity.lifecycle.addObserver(this)
    }

    /**
     * Unregisters first, then disposes so no update reaches the adapter after the activity is
     * destroyed.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        this.activity.lifecycle.removeObserver(this)
        val subscription = this.subscription
        if (!subscription.isDisposed()) {
            subscription.dispose()
        }

    }

}
