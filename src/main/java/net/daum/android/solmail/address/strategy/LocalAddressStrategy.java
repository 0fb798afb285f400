/*
 * Reads email rows from the device contacts provider, optionally filtered by a keyword and capped
 * by a row limit, and wraps each as a LocalAddressItem. Results are sorted by display name and
 * deduplicated by lowercase email, keeping the first contact seen for each address. Any failure
 * during the query is logged, and the items collected up to that point are returned.
 */
package net.daum.android.solmail.address.strategy;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.address.LocalAddressItem;
import net.daum.android.solmail.address.base.AddressItem;
import net.daum.android.solmail.address.base.AddressStrategy;

public class LocalAddressStrategy implements AddressStrategy {

    private final static String TAG = "LocalAddressStrategy";

    @Override
    public List<AddressItem> search(String key) {
        return search(key, 30);
    }

    @Override
    public List<AddressItem> getList() {
        // Limit 0 adds no LIMIT clause, so every matching row is read.
        return queryContacts(null, 0);
    }

    @Override
    public List<AddressItem> search(String key, int limit) {
        return queryContacts(key, limit);
    }

    @SuppressLint("DefaultLocale")
    private static ArrayList<AddressItem> queryContacts(String q, int limit) {
        ArrayList<AddressItem> addrItemList = new ArrayList<AddressItem>();
        Cursor cursor = null;
        HashSet<String> emailDuplicateCheckSet = new HashSet<String>();
        ContentResolver cr = MailApplication.getInstance().getContentResolver();

        String order = "display_name COLLATE LOCALIZED ASC";
        String [] projection = new String[] {
                "_id",
                "display_name",
                "data1"
        };
        String selection;
        String []selectionArg;
        if(limit > 0){
            // The limit is appended to the sort order string; limit 30 gives "display_name COLLATE
            // LOCALIZED ASC LIMIT 0,30".
            order += " LIMIT 0," + limit;
        }
        if(q != null){
            // The keyword matches as a substring of either the display name or the email; a null
            // keyword selects every email row.
            selectionArg = new String [] {"%"+q+"%", "%"+q+"%"};
            selection = "display_name like ? OR data1 like ?";
        }else{
            selectionArg = null;
            selection = null;
        }
        try {
            cursor = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, projection, selection, selectionArg, order);
            if (cursor.moveToFirst()) {
                do {
                    // Indexes 1 and 2 follow the projection order: display_name, then data1, the
                    // email.
                    String name = cursor.getString(1);
                    String address = cursor.getString(2);
                    // The limit is applied before this deduplication, so fewer than limit items
                    // can come back.
                    if (emailDuplicateCheckSet.add(address.toLowerCase())) {
                        LocalAddressItem item = new LocalAddressItem(name, address);
                        addrItemList.add(item);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed reading local contacts : " + e.getMessage());
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        return addrItemList;
    }
}
