/*
 * Callbacks for AddressPresenter picked by kind: 0 reloads the fragment's list after a delete and
 * ignores the deleted count; 1 shows the common failure snackbar; 2 reloads the local list or
 * updates the empty state; any other kind reacts to a source update. Every kind returns Unit.
 */
package app.address

import app.notify2.MailNotifier
import android.util.Log
import app.base.BaseActivity
import app.ui.Logger2
import mail.address.AddressSource
import mail.widget.ActionDispatchHolder
import addressbook.selection.AddressFragment
import net.daum.android.mail.R

internal class AddressPresenterLambda(
    private val presenter: AddressPresenter,
    private val kind: Int
) : Function1<Any?, Any?> {

    override fun invoke(param: Any?): Any? {
        when (kind) {
            0 -> {
                val addressFragment = presenter.view as AddressFragment
                val addressPresenter = addressFragment.presenter
                val fragmentContext = addressFragment.requireContext()
                // Uses the fragment's own presenter and tab type, which need not be the presenter
                // this lambda was made with.
                addressPresenter.getAddressDataAndRefresh(fragmentContext, addressFragment.presenter.addressType)
            }
            1 -> {
                val dispatcher = ActionDispatchHolder.dispatcher
                // A context that is not a BaseActivity is passed on as null.
                val baseActivity = presenter.context as? BaseActivity
                val errorMessage = presenter.context.getString(R.string.toast_common_fail)
                dispatcher.showSnackbarSimple(baseActivity, errorMessage, MailNotifier.TYPE_CONFIRM)
            }
            2 -> {
                val shouldRefresh = param as Boolean
                if (shouldRefresh) {
                    presenter.getAddressDataAndRefresh(presenter.context, AddressSource.LOCAL)
                } else {
                    (presenter.view as AddressFragment).updateEmptyState()
                }
            }
            else -> {
                val addressSource = param as AddressSource
                // Only a Daum address tab reloads, and it loads the updated source passed in
                // rather than its own type.
                if (presenter.addressType === AddressSource.DAUM_ADDRESS) {
                    Logger2.printLog(Log.DEBUG, "AddressPresenter", "addressDataUpdated")
                    presenter.getAddressDataAndRefresh(presenter.context, addressSource)
                }
            }
        }
        return Unit
    }
}
