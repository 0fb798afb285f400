/*
 * Receives RxJava results for the address popup, with actionId picking how accept reads its
 * argument: 0 an add-contact response, 1 an add failure, 2 a Boolean block or unblock result, 3 a
 * block failure, and any other id the list of denied addresses. Most cases report through a
 * snackbar built from a string template around the address's short form. The deny-list case sets
 * the popup's blocked flag and block button label, and cases 2 and 3 read that flag to choose
 * their message.
 */
package app.dialog;



import app.ui.Logger2;
import app.ui.MailStringUtils;

import java.util.List;

import net.daum.android.mail.R;
import net.daum.android.mail.command.cinnamon.model.address.CinnamonAddAddressResponse;

import io.reactivex.functions.Consumer;

public final class ReadAddressResultConsumer implements Consumer {
    public final int actionId;
    public final AddressPopupDialog dialog;

    public ReadAddressResultConsumer(AddressPopupDialog addressPopupDialog, int actionId) {
        this.actionId = actionId;
        this.dialog = addressPopupDialog;
    }

    @Override
    public final void accept(Object obj) {
        // Message for an address that was not blocked and failed to be denied; cases 2 and 3 both
        // fall back to it.
        int denyFailureRes = R.string.read_address_deny_failure;
        int i = this.actionId;
        AddressPopupDialog addressPopupDialog = this.dialog;
        switch (i) {
            case 0:
                // The number of addresses the server added; 0 is reported as a duplicate
                // contact, shown as a plain message instead of a snackbar.
                int result = ((CinnamonAddAddressResponse) obj).getSuccess().size();
                if (result == 0) {
                    // This message goes through the activity held by contextRef rather than the
                    // popup's own showConfirmSnackbar and carries no address; one or more
                    // successes, for example a size of 1, take the else branch.
                    addressPopupDialog.contextRef.get().showConfirmSnackbar(addressPopupDialog.contextRef.get().getString(R.string.read_address_contact_duplication));
                } else {
                    addressPopupDialog.showConfirmSnackbar(MailStringUtils.getTemplateSpanned(addressPopupDialog.contextRef.get(), R.string.read_address_contact_success, addressPopupDialog.addressItem.toShortString()));
                }
                return;
            case 1:
                Throwable error = (Throwable) obj;
                // An add failure leaves the popup open, unlike the block cases below, which
                // dismiss it first.
                addressPopupDialog.showConfirmSnackbar(MailStringUtils.getTemplateSpanned(addressPopupDialog.contextRef.get(), R.string.read_address_contact_failure, addressPopupDialog.addressItem.toShortString()));
                return;
            case 2:
                Boolean success = (Boolean) obj;
                // The popup closes before either outcome is reported (as the older bubble dialog
                // did once the block toggle finished).
                addressPopupDialog.dismiss();
                if (success) {
                    // blocked still holds the state from before the toggle, since this case never
                    // updates it: true picks the remove-deny texts, false the deny texts.
                    addressPopupDialog.showConfirmSnackbar(MailStringUtils.getTemplateSpanned(addressPopupDialog.contextRef.get(), addressPopupDialog.blocked ? R.string.read_address_remove_deny_success : R.string.read_address_deny_success, addressPopupDialog.addressItem.toShortString()));
                } else {
                    addressPopupDialog.showConfirmSnackbar(MailStringUtils.getTemplateSpanned(addressPopupDialog.contextRef.get(), addressPopupDialog.blocked ? R.string.read_address_remove_deny_failure : denyFailureRes, addressPopupDialog.addressItem.toShortString()));
                }
                return;
            case 3:
                Throwable it = (Throwable) obj;
                addressPopupDialog.dismiss();
                Logger2.error("ReadBubbleActionDialog", "ReadBubbleActionDialog#onclick", it);
                // After logging, this gives the same message choice as a false result in case 2.
                addressPopupDialog.showConfirmSnackbar(MailStringUtils.getTemplateSpanned(addressPopupDialog.contextRef.get(), addressPopupDialog.blocked ? R.string.read_address_remove_deny_failure : denyFailureRes, addressPopupDialog.addressItem.toShortString()));
                return;
            default:
                // The address counts as blocked when it appears in the deny list.
                List list = (List) obj;
                // Emails are compared with equals, so a match must be exact and case-sensitive;
                // the loop returns at the first hit, and an empty list or no match falls through
                // to the unblocked state.
                for (String email : (List<String>) list) {
                    if (email.equals(addressPopupDialog.addressItem.getEmail())) {
                        addressPopupDialog.blocked = true;
                        addressPopupDialog.blockAddressText.setText(R.string.bubble_item_remove_deny);
                        return;
                    }
                }
                // The button label tracks blocked: the remove-deny text when blocked, the deny
                // text otherwise.
                addressPopupDialog.blocked = false;
                addressPopupDialog.blockAddressText.setText(R.string.bubble_item_deny);
                return;
        }
    }
}
