/*
 * Adds one name and email pair to the account's address book through the Cinnamon API manager and
 * reports how many entries the server accepted. A caller first stores the pair with a setParams
 * overload, which puts it in a Bundle under "name" and "email", and action later reads those same
 * keys back.
 */
package net.daum.android.solmail.command.daum;

import android.content.Context;
import android.os.Bundle;

import net.daum.android.solmail.address.base.AddressItem;
import net.daum.android.solmail.api.CinnamonAPIManager;
import net.daum.android.solmail.api.response.CinnamonAddAddressRspType;
import net.daum.android.solmail.command.base.DaumAPICommand;
import net.daum.android.solmail.model.Account;

/**
 * 주소록 추가(시나몬) Command
 * 
 */
public class DaumAPIAddAddressCommand extends DaumAPICommand<Integer> {

    public DaumAPIAddAddressCommand(Context context, Account account) {
        super(context, account);
    }

    @Override
    public Integer action(Context context, Bundle bundle) throws Exception {
        String name = bundle.getString("name");
        String email = bundle.getString("email");
        CinnamonAddAddressRspType result = CinnamonAPIManager.getInstance().addAddress(getAccount(), name, email);
        // A null or empty success list counts as nothing added and returns 0 rather than throwing;
        // otherwise the size of that list is returned, e.g. 1 for a single accepted address.
        if (result.getSuccess() != null && result.getSuccess().size() != 0) {
            return result.getSuccess().size();
        }
        return 0;
    }

    public DaumAPIAddAddressCommand setParams(AddressItem addressItem) {
        return setParams(addressItem.getName(), addressItem.getEmail());
    }

    public DaumAPIAddAddressCommand setParams(String name, String email) {
        Bundle params = new Bundle();
        params.putString("name", name);
        params.putString("email", email);
        setParams(params);
        return this;
    }
}
