package app.listener

import android.content.DialogInterface
import app.list.AccountListAdapter
import net.daum.android.mail.legacy.model.Account

/**
 * List listener of the account picker (kind 8, dialog.showAccountPicker): the picked row's account
 * goes to callback. The dialog dismisses itself after the click.
 */
class IndexedDialogListener(
    private val kind: Int,
    private val callback: (Account) -> Unit,
    private val adapter: AccountListAdapter,
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        callback.invoke(adapter.getItem(which) as Account)
    }
}
