/*
 * Converts between the text typed in a recipient field, the address bubbles that a BubbleHandler
 * holds and comma-separated address strings, and tests whether an address appears among others.
 * getAddressString first moves any leftover typed text into bubbles through
 * getAddressItemFromEditText, then joins every bubble. The contains overloads compare bare email
 * addresses and ignore display names. A debug-only helper loads sample addresses from an asset.
 */
package net.daum.android.solmail.util;

import android.text.TextUtils;
import android.widget.AutoCompleteTextView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.mail.internet.InternetAddress;

import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.activity.write.BubbleHandler;
import net.daum.android.solmail.address.LocalAddressItem;
import net.daum.android.solmail.address.base.AddressItem;
import net.daum.mf.common.BuildSettings;

import org.apache.commons.lang.StringUtils;

public class AddressUtils {
    private static String TAG = AddressUtils.class.getSimpleName();
    public static String getAddressString(AutoCompleteTextView addrStringView,
                                          BubbleHandler bubbleHandler) {

        if (addrStringView != null) {
            StringBuilder sb = new StringBuilder();

            // Add remained address string
            if (StringUtils.isNotBlank(addrStringView.getText().toString())) {
                bubbleHandler.addAddressItem(
                        AddressUtils.getAddressItemFromEditText(
                                addrStringView.getText().toString()));
                addrStringView.setText("");
            }

            if (bubbleHandler.getAddressList().size() == 0)
                return "";

            // Every item is followed by a comma and a space, including the last one: two items
            // give "a, b, ".
            for (AddressItem item : bubbleHandler.getAddressList()) {
                sb.append(item.toFormattedString());
                sb.append(", ");
            }
            return sb.toString();
        } else
            return "";
    }

    public static boolean isAddressesEmpty(AutoCompleteTextView addrStringView,
                                           BubbleHandler bubbleHandler) {

        // Reports empty only when the field is blank and the handler has no items; a null list
        // counts as having no items.
        if (StringUtils.isBlank(addrStringView.getText().toString())
                && (bubbleHandler.getAddressList() == null || bubbleHandler
                .getAddressList().size() == 0)) {
            return true;
        } else {
            return false;
        }
    }

    public static List<AddressItem> getAddressItemFromEditText(String addressString) {
        if (addressString == null)
            return null;

        List<AddressItem> addressItemList = new ArrayList<AddressItem>();
        // split drops trailing empty pieces, but an empty input still yields one empty piece and
        // so one item with an empty name and email.
        String[] addrStrings = addressString.split(",");

        for (String addrString : addrStrings) {
            String str = addrString.trim();
            AddressItem addressItem = null;
            if (str.contains("@")) {
                try {
                    // Takes the display name and the bare address from the first parsed address.
                    InternetAddress address = SStringUtils.parseFirstAddress(str);
                    addressItem = new LocalAddressItem(address.getPersonal(), address.getAddress());
                } catch (Exception e) {
                    // If parsing fails, the name is the text before the first @: bob@x gives name
                    // bob and email bob@x.
                    addressItem = new LocalAddressItem(str.substring(0, str.indexOf("@")), str);
                }
            } else {
                // Text with no @ is used as both the name and the email.
                addressItem = new LocalAddressItem(str, str);
            }
            addressItemList.add(addressItem);

        }

        return addressItemList;
    }

    public static boolean contains(String parent, String child) {
        if(parent == null || child == null)
            return false;

        try {
            // Both arguments may hold several addresses, and any shared email gives true; parse
            // errors are logged and give false.
            InternetAddress[] parents = InternetAddress.parse(parent);
            InternetAddress[] childs = InternetAddress.parse(child);
            if(parents == null || parents.length == 0 ||
                    childs == null || childs.length == 0)
                return false;
            for (InternetAddress p : parents) {
                for (InternetAddress c : childs) {
                    if(TextUtils.equals(p.getAddress(), c.getAddress())) {
                        return true;
                    }
                }
            }
        } catch (Throwable e) {
            LogUtils.exception(TAG, "wrong address arg1:" + parent + " arg2:" + child, e);
        }

        return false;
    }

    public static boolean contains(List<AddressItem> addressItems, String address) {
        if(addressItems == null) return false;
        for (AddressItem item : addressItems) {
            // An exact, case-sensitive comparison of each stored email with address.
            if(TextUtils.equals(item.getEmail(), address)) {
                return true;
            }
        }

        return false;
    }

    public static String testAddrStringFromAsset() {
        // Only debug builds read the asset; other builds, and any read error, return null.
        if(BuildSettings.getInstance().isDebug()) {
            InputStream is = null;
            try {
                is = MailApplication.getInstance().getAssets().open("testaddr.json");
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Reads in 16 KB chunks until read returns -1, then decodes the bytes with the
                // platform default charset.
                byte[] buf = new byte[16 * 1024]; // 16K
                for (; ; ) {
                    final int nRead = is.read(buf);
                    if (nRead == -1) {
                        break;
                    }
                    baos.write(buf, 0, nRead);
                }
                baos.flush();
                return new String(baos.toByteArray());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return null;
    }
}
