/*
 * Drives the login bridge screen: it inflates and checks its layout by hand, wires each button to
 * a login action, and reflects LoginViewModel's state. The view model comes from the three
 * supplier lambdas, all bound to this fragment as owner. The binding is built in onCreateView,
 * used in onViewCreated and cleared in onDestroyView, so it is non-null only while the view
 * exists. Two flows over uiState2 run in the view's lifecycle scope: one toggles the host's
 * loading view, and the other passes each non-null result to UiResultAction.
 */
package app.login2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStoreOwner
import net.daum.mf.login.util.bindClick
import app.layout.LoginBridgeBinding
import app.resources.R
import androidx.core.view.ViewCompat
import accessibility.ViewAccessibilityDelegate
import androidx.viewbinding.ViewBindings
import androidx.lifecycle.lifecycleScope
import androidx.fragment.app.createViewModelLazy
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.flowWithLifecycle
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map

class LoginBridgeFragment : Fragment() {
	/**
	 * This is resolved on first access. Store, extras and factory all come from this fragment, so
	 * the view model lives in the fragment's own store.
	 */
	val viewModel: LoginViewModel by run {
		val ownerProducer = { this }
		val ownerLazy = lazy(LazyThreadSafetyMode.NONE) { ownerProducer.invoke() as ViewModelStoreOwner }
		createViewModelLazy(
				LoginViewModel::class, ViewModelStoreLambda(ownerLazy, 0), CreationExtrasLambda(ownerLazy, 0),
				ViewModelFactoryLambda(this, ownerLazy, 0)
		)
	}
	var binding: LoginBridgeBinding? = null
	var listener: LoginBridgeListener? = null
	/**
	 * Both launchers are registered at construction, because registration must happen before the
	 * fragment is created. They differ only in the callback variant.
	 */
	val startResultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), LoginResultCallback(this, 0))
	val secondResultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), LoginResultCallback(this, 1))

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		val view = inflater.inflate(R.layout.daum_login_sdk_login_bridge_fragment, container, false)
		// Every view of the layout must be present; a missing one is reported by its resource name.
		var id = R.id.content
		// id always holds the last view looked up, so the exception at the end names the first
		// missing view.
		if ((ViewBindings.findChildViewById<View>(view, id) as RelativeLayout?) != null) {
			id = R.id.daum_account_end_message
			if ((ViewBindings.findChildViewById<View>(view, id) as TextView?) != null) {
				id = R.id.daum_account_end_title
				if ((ViewBindings.findChildViewById<View>(view, id) as TextView?) != null) {
					id = R.id.direct_kakao_login
					val directKakaoLogin = ViewBindings.findChildViewById<View>(view, id) as Button?
					if (directKakaoLogin != null) {
						id = R.id.integrate
						val integrate = ViewBindings.findChildViewById<View>(view, id) as LinearLayout?
						if (integrate != null) {
							id = R.id.join
							val join = ViewBindings.findChildViewById<View>(view, id) as Button?
							if (join != null) {
								id = R.id.kakao_login
								val kakaoLogin = ViewBindings.findChildViewById<View>(view, id) as LinearLayout?
								if (kakaoLogin != null) {
									id = R.id.open_daum_account_end_notice
									val openDaumAccountEndNotice = ViewBindings.findChildViewById<View>(view, id) as Button?
									if (openDaumAccountEndNotice != null) {
										// content and the two TextViews are only checked. The
										// binding keeps the root and the five clickable views.
										val root = view as NestedScrollView
										binding = LoginBridgeBinding(
												root, directKakaoLogin, integrate, join, kakaoLogin,
												openDaumAccountEndNotice
										)
										return root
									}
								}
							}
						}
					}
				}
			}
		}
		throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
	}

	override fun onDestroyView() {
		super.onDestroyView()
		// Clearing these here stops the fragment from holding the destroyed view and the activity
		// after the view is gone.
		binding = null as? LoginBridgeBinding
		listener = null as? LoginBridgeListener
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		val binding = binding ?: return
		listener = requireActivity() as? LoginBridgeListener
		ViewCompat.setAccessibilityDelegate(binding.kakaoLogin, ViewAccessibilityDelegate(3))
		// Variants map 0 to kakao login, 1 to direct kakao login, 2 to join, 3 to integrate and 4
		// to the end notice.
		binding.kakaoLogin.bindClick(viewLifecycleOwner) { LoginActionLambda(this, 0).invoke() }
		binding.directKakaoLogin.bindClick(viewLifecycleOwner) { LoginActionLambda(this, 1).invoke() }
		binding.join.bindClick(viewLifecycleOwner) { LoginActionLambda(this, 2).invoke() }
		ViewCompat.setAccessibilityDelegate(binding.integrate, ViewAccessibilityDelegate(3))
		binding.integrate.bindClick(viewLifecycleOwner) { LoginActionLambda(this, 3).invoke() }
		binding.openDaumAccountEndNotice.bindClick(viewLifecycleOwner) { LoginActionLambda(this, 4).invoke() }
		// Collects the view model's UI state bound to the view's lifecycle.
		val uiStateFlow = viewModel.uiState2.flowWithLifecycle(viewLifecycleOwner.lifecycle)
		// With distinctUntilChanged, loading values true, true, false call showLoading once and
		// then hideLoading once.
		val mappedStateFlow = uiStateFlow.map { it.isLoading }.distinctUntilChanged()
		// Loading shows or hides the host's loading view; with no listener nothing happens.
		val uiStateEachFlow = mappedStateFlow.onEach { loading -> if (loading) listener?.showLoading() else listener?.hideLoading() }
		uiStateEachFlow.launchIn(viewLifecycleOwner.lifecycleScope)
		val resultFlow = viewModel.uiState2.flowWithLifecycle(viewLifecycleOwner.lifecycle)
		// Null results are dropped, and results are not de-duplicated, so every emitted state that
		// carries a result reaches UiResultAction.
		val mappedResultFlow = resultFlow.map { it.result }.filterNotNull()
		val resultEachFlow = mappedResultFlow.onEach(UiResultAction(this))
		resultEachFlow.launchIn(viewLifecycleOwner.lifecycleScope)
	}

	companion object {
		const val DEFAULT_INDEX = 0
	}
}
