/*
 * Per-recipient check state with address, name, status, check time and a cancelable flag; nothing
 * here assigns the fields, so the getters return null or false until they are filled.
 */
package net.daum.android.solmail.api.model;

public class CinnamonRecipient {

    private boolean cancelable;
    private String checkTime;
    private String checkStatus;
    private String toAddr;
    private String toName;

    public String getToAddr() {
        return toAddr;
    }

    public String getToName() {
        return toName;
    }

    public String getCheckStatus() {
        return checkStatus;
    }

    public boolean getCancelable() {
        return cancelable;
    }

    public String getCheckTime() {
        return checkTime;
    }
}
