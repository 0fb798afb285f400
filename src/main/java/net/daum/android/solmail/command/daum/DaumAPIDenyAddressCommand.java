/*
 * Adds one email address to the account's receive-block list through the Cinnamon API manager. The
 * setParams overloads store the address in a Bundle under "email", which action reads back. The
 * command returns no value, so a failure shows only as an exception from blockAddress.
 */
package net.daum.android.solmail.command.daum;

import android.content.Context;
import android.os.Bundle;

import net.daum.android.solmail.address.base.AddressItem;
import net.daum.android.solmail.api.CinnamonAPIManager;
import net.daum.android.solmail.command.base.DaumAPICommand;
import net.daum.android.solmail.model.Account;

/**
 * 수신거부 등록(시나몬) Command
 * 
 */
public class DaumAPIDenyAddressCommand extends DaumAPICommand<Void> {

    public DaumAPIDenyAddressCommand(Context context, Account account) {
        super(context, account);
    }

    @Override
    public Void action(Context context, Bundle bundle) throws Exception {
        String email = bundle.getString("email");
        CinnamonAPIManager.getInstance().blockAddress(getAccount(), email);
        return null;
    }

    /**
     * Only the item's email is used; its name is not passed on.
     */
    public DaumAPIDenyAddressCommand setParams(AddressItem addressItem) {
        return setParams(addressItem.getEmail());
    }

    public DaumAPIDenyAddressCommand setParams(String email) {
        Bundle params = new Bundle();
        params.putString("email", email);
        setParams(params);
        return this;
    }
}
