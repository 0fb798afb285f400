/*
 * Drives one address tab: it deletes an item from the tab's data source and reloads the list from
 * the address manager. Deletion first removes the item from the shared selection, then runs the
 * source delete as a Single. Success triggers a reload through AddressPresenterLambda kind 0, and
 * failure shows a snackbar through kind 1.
 */
package app.address

import android.util.Log
import android.content.Context
import app.callbacks2.CallbackLambda2
import app.folder.RxHelper
import app.media.MailBackgroundWork
import app.mail.util2.MailUtils
import app.ui.Logger2
import mail.address.AddressSource
import net.daum.android.mail.addressbook.model.AddressItem
import addressbook.selection.AddressFragment
import addressbook.AddressDataSource
import io.reactivex.Maybe
import io.reactivex.Single

class AddressPresenter(
    val context: Context,
    val view: PoolProvider,
    val addressType: AddressSource
) {

    fun deleteItem(
        addressSource: AddressSource,
        addressItem: AddressItem
    ) {
        // Precondition: the view must be an AddressFragment, or this cast throws before anything
        // is removed.
        view as AddressFragment
        LocalAddressStore.instance.removeItem(addressItem.getName(), addressItem.getEmail())
        // The tab's source deletes the item (AddressDataSource.indexOfAddress gives the count of
        // deleted rows); a source that cannot delete gives 0.
        val errorStream = Single.fromCallable {
            (MailBackgroundWork.getAddressManager().sources[addressSource] as? AddressDataSource)?.indexOfAddress(addressItem) ?: 0
        }
        val deleteTrigger = errorStream.doOnSuccess { AddressPresenterLambda(this, 0).invoke(it) }

        val failTrigger = deleteTrigger.doOnError { AddressPresenterLambda(this, 1).invoke(it) }
            .compose(RxHelper.fromMailPoolScheduler<Int>())

        // Nothing in the chain above runs until this subscribe.
        MailUtils.subscribeSingleWithLog(failTrigger, "delete address")
    }

    fun getAddressDataAndRefresh(context: Context, addressType: AddressSource) {
        val addressManager = MailBackgroundWork.getAddressManager()
        Logger2.printLog(Log.INFO, "DaumAddressManager", "getListForType " + addressType.label)
        val addressDataSource = addressManager.sources[addressType]
        // A missing source gives an empty Maybe; toSingle then fails with NoSuchElementException,
        // which reaches refreshLogger instead of the success callback.
        val addressList = addressDataSource?.getSource() ?: Maybe.empty()
        val single = addressList.toSingle()
        single.subscribe(
            { CallbackLambda2(24, this, context).invoke(it) },
            { AddressLogLambda.refreshLogger.invoke(it) }
        )
    }
}
