/*
 * Holds the two lists of an address book response, contacts and groups; nothing here assigns them,
 * so each getter returns null until they are filled.
 */
package net.daum.android.solmail.api.model;

import java.util.List;

public class CinnamonAddressbookData {
    private List<CinnamonAddressbookItem> AddrList;
    private List<CinnamonAddressbookGroupItem> GroupList;

    public List<CinnamonAddressbookItem> getAddrList() {
        return AddrList;
    }

    public List<CinnamonAddressbookGroupItem> getGroupList() {
        return GroupList;
    }
}
