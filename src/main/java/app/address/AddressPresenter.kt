package app.address

import android.content.Context
import androidx.fragment.app.d_2
import app.callbacks2.CallbackLambda2
import app.folder.RxHelper
import app.media.MailBackgroundWork
import app.mail.util2.MailUtils
import app.sidemenu.FunctionAdapter2
import app.ui.Logger2
import mail.address.AddressSource
import net.daum.android.mail.addressbook.model.AddressItem
import addressbook.selection.AddressFragment
import timeout.ChainedCallback
import timeout.Observable
import operators.EmptySource
import operators.SingleFromSource
import addressbook.DataSource2

class AddressPresenter(
    val context: Context,
    val view: PoolProvider,
    val addressType: AddressSource
) {

    fun deleteItem(
        addressSource: AddressSource,
        addressItem: AddressItem
    ) {
        // Fails early with a cast exception if the view is not an AddressFragment.
        view as AddressFragment
        // The item leaves the local store before the server delete, so the list drops it at once.
        LocalAddressStore.instance.removeLocal(addressItem.name, addressItem.email)
        val errorStream = Observable(d_2(11, addressSource, addressItem), 0)
        // Lambda 0 reloads the fragment's list.
        val deleteTrigger = ChainedCallback(errorStream, FunctionAdapter2(14, AddressPresenterLambda(this, 0)), 2)

        // Lambda 1 shows the common failure snackbar; the chain is scheduled on the mail pool.
        val failTrigger = ChainedCallback(deleteTrigger, FunctionAdapter2(15, AddressPresenterLambda(this, 1)), 0)
            .compose(RxHelper.fromMailPoolScheduler())

        MailUtils.subscribeSingleWithLog(failTrigger, "delete address")
    }

    fun getAddressDataAndRefresh(context: Context, addressType: AddressSource) {
        val addressManager = MailBackgroundWork.getAddressManager()
        Logger2.printLog(4, "DaumAddressManager", "getListForType " + addressType.label)
        // A type with no registered source falls back to EmptySource instead of failing.
        val addressDataSource = addressManager.sources[addressType] as DataSource2?
        val addressList = addressDataSource?.getSource() ?: EmptySource.INSTANCE
        val single = SingleFromSource(0, addressList)
        // Errors only reach refreshLogger, so a failed load leaves the current list unchanged.
        single.subscribe(
            FunctionAdapter2(10, CallbackLambda2(24, this, context)),
            FunctionAdapter2(11, AddressLogLambda.refreshLogger)
        )
    }
}
