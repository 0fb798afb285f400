/*
 * Supplies creation extras for a view model lazy. invoke resolves the owner lazily and uses that
 * owner's default extras when it provides them.
 */
package app.login2

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

/**
 * Supplies the owner's default creation extras, or empty extras when the owner has none.
 */
class CreationExtrasLambda(
		val ownerLazy: Lazy<ViewModelStoreOwner>,
		val variant: Int
) : Function0<CreationExtras> {
	fun computeCreationExtras(): CreationExtras {
		return when (variant) {
			// Both variant branches are identical, and an owner without a default factory yields
			// CreationExtras.Empty, not null.
			0 -> (ownerLazy.value as? HasDefaultViewModelProviderFactory)
				?.defaultViewModelCreationExtras ?: CreationExtras.Empty
			else -> (ownerLazy.value as? HasDefaultViewModelProviderFactory)
				?.defaultViewModelCreationExtras ?: CreationExtras.Empty
		}
	}

	override fun invoke(): CreationExtras {
		return when (variant) {
			0 -> computeCreationExtras()
			else -> computeCreationExtras()
		}
	}
}
