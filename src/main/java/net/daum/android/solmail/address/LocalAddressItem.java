/*
 * Holds a name, an email and an optional photo for one address entry. When no name is given, it
 * derives a display name from the email.
 */
package net.daum.android.solmail.address;

import net.daum.android.solmail.address.base.AddressItemImpl;
import net.daum.android.solmail.util.SStringUtils;

public class LocalAddressItem extends AddressItemImpl {

    private static final long serialVersionUID = 2668227965987263608L;

    private String name;
    private String email;

    /**
     * Leaves the name and email null until the setters fill them.
     */
    public LocalAddressItem() {
    }

    public LocalAddressItem(String name, String email) {
        this(name, email, null);
    }

    public LocalAddressItem(String name, String email, String photo) {
        if (!SStringUtils.isEmpty(name)) {
            this.name = name;
        } else {
            if (email.indexOf("@") >= 0) {
                this.name = email.substring(0, email.indexOf("@"));
            } else {
                this.name = email;
            }
        }
        this.email = email;
        setPhoto(photo);
    }

    /**
     * No registration date is tracked, so this is always 0.
     */
    @Override
    public long getRegdate() {
        return 0;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getEmail() {
        return email;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void setEmail(String email) {
        this.email = email;
    }

}
