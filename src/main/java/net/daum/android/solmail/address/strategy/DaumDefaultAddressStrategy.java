/*
 * Serves the account's server address book: searches run against the locally stored copy through
 * AddressDAO, while getAddress fetches the raw book from CinnamonAPIManager and parse turns it
 * into items. parse strips comment markers and a few characters, reads the AddrBook object,
 * URL-decodes it and maps it with Gson, then emits user groups followed by individual contacts.
 * Only a successful parse records the sync time in the account settings, and that stored time is
 * what the next getAddress call sends to the server.
 */
package net.daum.android.solmail.address.strategy;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.address.base.AddressItem;
import net.daum.android.solmail.address.base.AddressStrategy;
import net.daum.android.solmail.address.base.RemoteAddressStrategy;
import net.daum.android.solmail.address.daum.DaumDefaultAddressItem;
import net.daum.android.solmail.api.CinnamonAPIManager;
import net.daum.android.solmail.api.model.CinnamonAddressbookData;
import net.daum.android.solmail.api.model.CinnamonAddressbookGroupItem;
import net.daum.android.solmail.api.model.CinnamonAddressbookItem;
import net.daum.android.solmail.db.AddressDAO;
import net.daum.android.solmail.exception.MailAddressException;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.model.AccountSettings;
import net.daum.android.solmail.util.DateUtils;
import net.daum.android.solmail.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DaumDefaultAddressStrategy implements AddressStrategy, RemoteAddressStrategy {

    public static final String PREFERENCE_FOR_MODIFIED_TIME = "addrbook";
    private static Gson gson = new Gson(); // Gson is thread safe
    private final static String TAG = "DaumDefaultAddressStrategy";
    private final static String METHOD = "addrbook";

    @Override
    public List<AddressItem> search(String keyword) {
        // Default limit of 30 rows; getList reuses this, so it is capped at 30 as well.
        return search(keyword, 30);
    }

    @Override
    public List<AddressItem> getList() {
        return search(null);
    }

    @Override
    public List<AddressItem> search(String keyword, int limit) {
        return AddressDAO.getInstance().search(MailApplication.getInstance()
                .getApplicationContext(), DaumDefaultAddressItem.class, keyword, limit);
    }

    @Override
    public String getAddress(Account account) throws Exception {
        // Both branches pass the last sync time stored under the addrbook key; only the boolean
        // flag differs, true for in-house users.
        if (account.isInhouseUser()) {
            return CinnamonAPIManager.getInstance().getAddress(account, true,
                    account.getSettings().getLastAddressSync(METHOD));
        } else {
            return CinnamonAPIManager.getInstance().getAddress(account, false,
                    account.getSettings().getLastAddressSync(METHOD));
        }
    }

    @Override
    public List<AddressItem> parse(String src, AccountSettings settings) throws MailAddressException {
        List<AddressItem> list = new ArrayList<AddressItem>();

        // Captured before parsing starts and written to settings only at the end, after a
        // successful parse.
        String modifiedTime = DateUtils.convertDate(System.currentTimeMillis());
        try {
            // JSON String cleaning
            String json = src.replace("/*", "");
            json = json.replace("*/", "");
            json = json.replace("&amp;", "&");
            // Every '#' is removed, including any inside string values.
            json = json.replace("#", "");
            // Line breaks are replaced by spaces rather than removed, keeping neighbouring tokens
            // apart.
            json = json.replace('\r', ' ');
            json = json.replace('\n', ' ');

            JSONObject jsonObj = new JSONObject(json);
            JSONObject addrobj = jsonObj.getJSONObject("AddrBook");

            String moddedSrc = addrobj.toString();
            try {
                // If URL decoding fails, the undecoded AddrBook text is parsed instead and the
                // error is only logged.
                moddedSrc = URLDecoder.decode(addrobj.toString(), "UTF-8");
            } catch (Exception e) {
                LogUtils.exception("src:" + moddedSrc, e);
            }
            CinnamonAddressbookData results = gson.fromJson(moddedSrc, CinnamonAddressbookData.class);

            // A missing or empty contact list returns null rather than an empty list, skips the
            // groups too, and leaves the sync time unchanged.
            if (results == null || results.getAddrList() == null || results.getAddrList().size() == 0) {
                return null;
            }

            // Indexes contacts by id so group members can be resolved; a repeated id keeps the
            // last contact.
            HashMap<Long, CinnamonAddressbookItem> addrList = new HashMap<Long, CinnamonAddressbookItem>();
            for (CinnamonAddressbookItem item : results.getAddrList()) {
                addrList.put(item.getId(), item);
            }

            // Group 항목추가
            for (CinnamonAddressbookGroupItem group : results.getGroupList()) {
                // Only groups whose type is USER, in any letter case, become items.
                if ("USER".equalsIgnoreCase(group.getType())) {
                    String groupAddr = joinGroupEmails(addrList, group);
                    LogUtils.v(TAG, "name:" + group.getName() + " jaso:" + group.getJaso()
                            + " groupAddr:" + groupAddr);
                    DaumDefaultAddressItem groupItem = new DaumDefaultAddressItem(group.getName(),
                            groupAddr, group.getJaso(), true);
                    // A group none of whose members resolve gets an empty address and is dropped
                    // here.
                    if (isValidItem(groupItem)) {
                        list.add(groupItem);
                    }
                }
            }

            // Personal 항목추가
            for (CinnamonAddressbookItem person : results.getAddrList()) {
                LogUtils.v(TAG, "name:" + person.getName() + " jaso:" + person.getJaso() + " email:" + LogUtils.getMaskedEmail(person.getEmail()));
                DaumDefaultAddressItem item = new DaumDefaultAddressItem(person.getName(),
                        person.getEmail(), person.getJaso(), false);
                if (isValidItem(item)) {
                    list.add(item);
                }
            }

            settings.setLastAddressSync(METHOD, modifiedTime);

            return list;
        } catch (JSONException e) {
            // Malformed JSON is reported with the full source text and yields null, without
            // updating the sync time.
            LogUtils.makeCrashReport(TAG, "src:" + src, e);
            return null;
        }
    }

    private static String joinGroupEmails(HashMap<Long, CinnamonAddressbookItem> addrList,
            CinnamonAddressbookGroupItem group) {
        String groupAddr = "";
        for (long addrId : group.getGetAddrs()) {
            if (addrList.containsKey(addrId)) {
                CinnamonAddressbookItem subAddr = addrList.get(addrId);
                if (TextUtils.isEmpty(groupAddr)) {
                    groupAddr = subAddr.getEmail();
                } else {
                    groupAddr += "," + subAddr.getEmail();
                }
            }
        }
        return groupAddr;
    }

    /**
     * An item is kept only when both its email and its name are non-empty.
     */
    private static boolean isValidItem(DaumDefaultAddressItem item) {
        if (TextUtils.isEmpty(item.getEmail())) {
            return false;
        } else if (TextUtils.isEmpty(item.getName())) {
            return false;
        }
        return true;
    }
}
