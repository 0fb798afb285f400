package app.login2

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

/**
 * Supplies the view model store of the lazily resolved owner; both variants behave alike.
 */
class ViewModelStoreLambda(
		val ownerLazy: Lazy<ViewModelStoreOwner>,
		val variant: Int
) : Function0<ViewModelStore> {
	/**
	 * Reading ownerLazy.value resolves the owner only on the first call; later calls reuse that
	 * owner, whatever the variant.
	 */
	fun computeViewModelStore(): ViewModelStore {
		return when (variant) {
			0 -> ownerLazy.value.viewModelStore
			else -> ownerLazy.value.viewModelStore
		}
	}

	override fun invoke(): ViewModelStore {
		return when (variant) {
			0 -> computeViewModelStore()
			else -> computeViewModelStore()
		}
	}
}
