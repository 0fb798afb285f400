/*
 * Holds a name and an email for one address, built either by parsing a raw address string or from
 * separate name and email values. It also carries an SPF-passed flag that callers set. Both
 * constructors leave the name non-null, falling back to the email or to the NONAME marker.
 */
package net.daum.android.solmail.address;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

import net.daum.android.solmail.address.base.AddressItemImpl;
import net.daum.android.solmail.util.SStringUtils;

import org.apache.commons.lang.StringUtils;

public class BubbleAddressItem extends AddressItemImpl {

    private static final long serialVersionUID = -4625490948096132957L;
    private static final String NONAME = "NONAME";

    private String name;
    private String email;
    private boolean isSPFPassed;

    public BubbleAddressItem(String address) {
        try {
            // Only the first address in the string is read. An AddressException leaves both fields
            // null and falls through to the finally block.
            final InternetAddress addressObject = SStringUtils.parseFirstAddress(address);
            name = addressObject.getPersonal();
            email = addressObject.getAddress();
        } catch (AddressException e) {
            // NOP, ignore
        } finally {
            if (email != null && name == null) {
                name = getEmail();
            } else if (name == null) {
                name = NONAME;
            }
        }
    }

    public BubbleAddressItem(String name, String email) {
        // A null or empty name falls back to the email, then to NONAME. A null or empty email is
        // stored as an empty string, so unlike the parsing constructor this one never leaves the
        // email null.
        if (StringUtils.isEmpty(name)) {
            if (StringUtils.isEmpty(email)) {
                this.name = NONAME;
            } else {
                this.name = email;
            }
        } else {
            this.name = name;
        }

        if (StringUtils.isEmpty(email)) {
            this.email = "";
        } else {
            this.email = email;
        }
    }
    /**
     * No registration date is tracked; the value is fixed at 0.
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

    public boolean isSPFPassed() {
        return isSPFPassed;
    }

    public void setSPFPassed(boolean isSPFPassed) {
        this.isSPFPassed = isSPFPassed;
    }
}
