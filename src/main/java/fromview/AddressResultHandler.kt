package fromview

import app.ui.MailStringUtils
import net.daum.android.mail.R
import net.daum.android.mail.command.cinnamon.model.address.CinnamonAddAddressResponse
import net.daum.android.mail.from.FromViewActivity

/**
 * The sender screen's "add to address book" result, by kind: 2 takes the server's answer (no
 * address added means the contact is already there), 3 the failure. Each ends in a snackbar.
 */
class AddressResultHandler(
    private val activity: FromViewActivity,
    private val name: String,
    private val kind: Int
) : (Any?) -> Unit {

    override fun invoke(result: Any?) {
        when (kind) {
            2 -> if ((result as CinnamonAddAddressResponse).success.isEmpty()) {
                activity.showConfirmSnackbar(activity.getString(R.string.read_address_contact_duplication))
            } else {
                activity.showConfirmSnackbar(MailStringUtils.getTemplateSpanned(activity, R.string.read_address_contact_success, name).toString())
            }
            else -> activity.showConfirmSnackbar(MailStringUtils.getTemplateSpanned(activity, R.string.read_address_contact_failure, name).toString())
        }
    }
}
