/*
 * Shows the address list for one address source in an expandable list. onCreate reads the source
 * from the fragment arguments, falling back to LOCAL, and builds the presenter, so it must run
 * before onCreateView. onCreateView inflates the binding, sets up the adapter and click listeners,
 * and subscribes to AddressManager's filtered address stream. It then starts the first load: for
 * LOCAL only after a READ_CONTACTS permission check, and for other sources right away.
 * onDestroyView ends the subscriptions and drops the binding, so updateEmptyState only works while
 * a view exists.
 */
package addressbook.selection

import android.Manifest
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import addressbook.adapter.AddressListAdapter
import app.address.AddressLogLambda
import app.address.AddressManager
import app.address.AddressPresenter
import app.address.AddressPresenterLambda
import app.address.PoolProvider
import app.base.BaseActivity
import account.login.ConsumerAdapter
import app.fragment.BaseFragment
import app.mail.ArgumentAccessor
import app.mail.sync5.MailSyncHelper
import app.mail.util2.MailUtils
import app.sidemenu.FunctionAdapter
import app.ui.binding.FragmentAddressBinding
import io.reactivex.disposables.CompositeDisposable
import mail.address.AddressSource
import net.daum.android.mail.R
import net.daum.android.mail.addressbook.view.AddressIndexView

/**
 * Passes itself to AddressPresenter as the presenter's view, so the presenter can reach this
 * fragment.
 */
class AddressFragment : BaseFragment(), PoolProvider {
    private val tag = "AddressFragment"

    /**
     * Assigned only in onCreate; if onCreate returned early for lack of a context, reading it
     * throws UninitializedPropertyAccessException.
     */
    lateinit var presenter: AddressPresenter

    /**
     * Recreated with every view in onCreateView, so it always matches the current binding.
     */
    lateinit var mAddressAdapter: AddressListAdapter
    /**
     * Non-null only between onCreateView and onDestroyView.
     */
    var binding: FragmentAddressBinding? = null
    var indexView: AddressIndexView? = null
    /**
     * Holds the stream subscriptions of the current view; clear() rather than dispose() keeps it
     * usable for the next view.
     */
    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without a context the host activity is finished and the presenter stays unset.
        val context = context ?: run {
            activity?.finish()
            return
        }

        val arguments = requireArguments()
        // On Android 13+ the source is read through ArgumentAccessor; older versions use the key
        // "addressType". A missing or null value becomes LOCAL.
        val addressType = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ArgumentAccessor.getAddressType(arguments) as AddressSource?
        } else {
            arguments.getSerializable("addressType") as? AddressSource
        } ?: AddressSource.LOCAL

        presenter = AddressPresenter(context, this, addressType)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Returning null leaves the fragment without a view.
        val context = context ?: run {
            activity?.finish()
            return null
        }
        val binding = FragmentAddressBinding.inflate(inflater, container, false)

        this.binding = binding
        // Built from presenter.addressType, so this relies on onCreate having set the presenter.
        mAddressAdapter = AddressListAdapter(context, presenter.addressType)
        mAddressAdapter.listener = AddressAdapterListener(context, this)

        with(binding) {
            listView.setAdapter(mAddressAdapter)
            listView.setOnChildClickListener(AddressChildClickListener(this@AddressFragment))
            listView.setOnGroupClickListener(AddressGroupClickListener())
        }

        // Forward Daum address-book changes to the presenter, logging any stream error
        disposables.add(
            AddressManager.instance.addressDataSource.filter(
                FunctionAdapter(8, AddressLogLambda.typeMatcher)
            ).subscribe(
                ConsumerAdapter(12, AddressPresenterLambda(presenter, 3)),
                ConsumerAdapter(13, AddressLogLambda.registerLogger)
            )
        )

        (activity as? BaseActivity)?.also { activity ->
            when (presenter.addressType) {
                // LOCAL data is loaded only through the READ_CONTACTS permission check, with a
                // presenter callback. Other sources load immediately. If the host is not a
                // BaseActivity, no load starts here.
                AddressSource.LOCAL ->
                    MailSyncHelper.checkPermission(Manifest.permission.READ_CONTACTS, AddressPresenterLambda(presenter, 2), activity)
                else ->
                    presenter.getAddressDataAndRefresh(presenter.context, presenter.addressType)
            }
        }

        // Returns the view that MailUtils.attachLayoutView builds from the binding, not
        // binding.root directly.
        return MailUtils.attachLayoutView(binding)
    }

    /**
     * Uses binding!!, so calling it after onDestroyView throws. Example: RECENT_ADDRESS with an
     * empty adapter shows emptyView, the sent-recent title and the subtitle.
     */
    fun updateEmptyState() {
        binding!!.emptyView.visibility = if (mAddressAdapter.isEmpty) View.VISIBLE else View.GONE

        binding!!.notExistTitle.also { view ->
            view.setText(
                when (presenter.addressType) {
                    AddressSource.DAUM_ADDRESS -> R.string.address_not_exist_daum
                    AddressSource.LOCAL -> R.string.address_not_exist_local
                    AddressSource.RECENT_ADDRESS -> R.string.address_not_exist_sent_recent
                    AddressSource.ETC -> -1
                }
            )
        }

        // The subtitle is shown only for the recent-address source.
        binding!!.notExistTitleSub.visibility =
            if (presenter.addressType == AddressSource.RECENT_ADDRESS) {
                View.VISIBLE
            } else {
                View.GONE
            }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops stream callbacks before the binding goes away, so they cannot reach a destroyed
        // view.
        disposables.clear()
        binding = null
    }

    companion object {
        const val defaultIndex = 0
    }
}
