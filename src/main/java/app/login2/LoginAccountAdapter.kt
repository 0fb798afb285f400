/*
 * Shows login list items in a RecyclerView and gives each view holder its own lifecycle, which
 * follows the adapter owner's lifecycle. Items come from ListAdapter's current list, compared by
 * LoginItemDiffCallback. Each item's view type enum ordinal picks the holder that
 * onCreateViewHolder builds. On each bind the holder gets a new ViewHolderLifecycleOwner, is bound
 * to the item, and then joins the adapter owner's lifecycle; recycling destroys that owner.
 */
package app.login2

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.ListAdapter
import diff.LoginItemDiffCallback
import holder.LoginErrorViewHolder
import login.viewholder.LoginViewHolder
import holder.SimpleLoginAccountViewHolder
import holder.SimpleViewHolder
import loginsdk.databinding.DaumLoginSdkLoginErrorItemViewBinding
import loginsdk.databinding.DaumLoginSdkSimpleLoginAccountItemViewBinding
import net.daum.mf.login.ui.common.ViewHolderLifecycleOwner

class LoginAccountAdapter(private val lifecycleOwner: LifecycleOwner) :
    ListAdapter<LoginItemUiState, LoginViewHolder>(LoginItemDiffCallback()) {

    override fun getItemCount(): Int {
        return currentList.size
    }

    override fun getItemViewType(position: Int): Int {
        // onCreateViewHolder maps this enum ordinal back to a ViewType entry, so both methods must
        // use the same enum.
        return getItem(position).viewType.ordinal
    }

    override fun onBindViewHolder(holder: LoginViewHolder, position: Int) {
        val item = getItem(position)

        // Each bind gets a fresh lifecycle owner, moved to CREATED unless already destroyed
        val newOwner = ViewHolderLifecycleOwner()
        // The owner is assigned before holder.bind runs, so it is already on the holder while
        // binding.
        holder.viewHolderLifecycleOwner = newOwner
        val registry = newOwner.lifecycleRegistry
        if (registry.currentState != Lifecycle.State.DESTROYED) {
            registry.currentState = Lifecycle.State.CREATED
        }
        holder.bind(item)

        // Follow the adapter owner's lifecycle, or start right away when there is none
        val owner = holder.viewHolderLifecycleOwner
        val lifecycle: Lifecycle? = lifecycleOwner.lifecycle
        val ownerRegistry = owner.lifecycleRegistry
        if (ownerRegistry.currentState != Lifecycle.State.DESTROYED) {
            val observer = owner.observer
            // Removes the observer from any parent lifecycle recorded earlier, so this code never
            // leaves it registered with an old parent.
            owner.parentLifecycle?.removeObserver(observer)
            owner.parentLifecycle = lifecycle
            if (lifecycle != null) {
                lifecycle.addObserver(observer)
            } else {
                ownerRegistry.currentState = Lifecycle.State.STARTED
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): LoginViewHolder {
        // Looking up ViewType.values() by the int from getItemViewType gives the same ordinal
        // back. Ordinals not listed here, such as 0, reach the else branch and throw.
        return when (ViewType.values()[viewType].ordinal) {
            1 -> SimpleViewHolder(parent, 2)
            2 -> LoginErrorViewHolder(
                DaumLoginSdkLoginErrorItemViewBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
            )
            3 -> SimpleViewHolder(parent, 1)
            4 -> SimpleLoginAccountViewHolder(
                DaumLoginSdkSimpleLoginAccountItemViewBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
            )
            5 -> SimpleViewHolder(parent, 0)
            else -> throw IllegalArgumentException("unknown view type : $viewType")
        }
    }

    override fun onViewRecycled(holder: LoginViewHolder) {
        // Ends the owner used for this binding. The next onBindViewHolder on this holder creates a
        // new one.
        holder.viewHolderLifecycleOwner.destroy()
    }
}
