/*
 * Plain address entry holding a name and an address string. The four-argument constructor also
 * sets the jaso search key and the group flag; for groups the address is a comma-joined member
 * list.
 */
package net.daum.android.solmail.address.daum;

import net.daum.android.solmail.address.base.AddressItemImpl;

public class DaumDefaultAddressItem extends AddressItemImpl {

    private static final long serialVersionUID = 4224904989183393622L;

    private String name;
    private String addr;

    public DaumDefaultAddressItem() {}

    public DaumDefaultAddressItem(String name, String addr, String jaso, boolean isGroup) {
        this.name = name;
        this.addr = addr;
        setJaso(jaso);
        setGroup(isGroup);
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return addr;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void setEmail(String email) {
        this.addr = email;
    }
}
