/*
 * Supplies the factory used to build a view model. invoke resolves the owner lazily, prefers that
 * owner's default factory, and otherwise falls back to the given fragment's default factory.
 */
package app.login2

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

/**
 * Supplies the owner's default view model factory, falling back to the fragment's own.
 */
class ViewModelFactoryLambda(
		val fragment: Fragment,
		val ownerLazy: Lazy<ViewModelStoreOwner>,
		val variant: Int
) : Function0<ViewModelProvider.Factory> {
	fun computeViewModelFactory(): ViewModelProvider.Factory {
		return when (variant) {
			// The fallback applies when the owner is not a HasDefaultViewModelProviderFactory.
			// Every variant value takes this same path.
			0 -> (ownerLazy.value as? HasDefaultViewModelProviderFactory)
				?.defaultViewModelProviderFactory ?: fragment.defaultViewModelProviderFactory
			else -> (ownerLazy.value as? HasDefaultViewModelProviderFactory)
				?.defaultViewModelProviderFactory ?: fragment.defaultViewModelProviderFactory
		}
	}

	override fun invoke(): ViewModelProvider.Factory {
		return when (variant) {
			0 -> computeViewModelFactory()
			else -> computeViewModelFactory()
		}
	}
}
