/*
 * Handles clicks in the address activity: kind 0 only closes it, and any other kind returns the
 * selected addresses as an OK result and reports how many were picked.
 */
package app.address

import android.app.Activity
import android.view.View
import app.result.TiaraAnalytics
import mail.sync4.MailHelper
import net.daum.android.mail.addressbook.AddressActivity

internal class AddressClickListener(
    private val activity: AddressActivity,
    private val kind: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                activity.finish()
                return
            }
            else -> {
                // The count comes from the shared selection store; with none selected, the
                // activity just closes below without a result being set here.
                val addressCount = LocalAddressStore.instance.items.size
                if (addressCount > 0) {
                    val intent = activity.intent
                    intent.putExtra("addressItemType", activity.addressItemType)
                    activity.finishWithResultIntent(Activity.RESULT_OK, intent)

                    MailHelper.getTaskManager().sendEvent(
                        activity,
                        "주소록_추가_개수",
                        MailHelper.buildLinkedMap(Pair("개수", addressCount)))
                }

                activity.finish()
            }
        }
    }
}
