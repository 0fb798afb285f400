package app.dispatch2

import app.address.PoolProvider
import dialog.CustomDialogBuilder
import addressbook.selection.AddressFragment
import kotlin.jvm.internal.Lambda
import member.AddressAdapter
import net.daum.android.mail.R
import net.daum.android.mail.legacy.model.Account

/**
 * The kinds of [DispatchLambda] that nothing in the program creates (16: an address pool's account
 * handler, 17: the older group member dialog; AddressAdapterListener shows that one now), whose
 * classes and members no file holds; moved here unchanged.
 */
class DispatchLambdaBranches(
    val kind: Int,
    val receiver: Any?,
    val argument: Any?,
) : Lambda<Any?>(0), Function0<Any?> {

    override fun invoke(): Any? {
        when (kind) {
            16 -> (receiver as PoolProvider).accountHandler.onAccount(argument as Account)
            17 -> (receiver as AddressFragment).let { fragment ->
                fragment.dialog = CustomDialogBuilder(fragment.activity).apply {
                    setTitle(R.string.dialog_title_group_member_list)
                    setAdapter(argument as AddressAdapter, null)
                }.create()
                fragment.showDialog()
            }
        }
        return Unit
    }
}
