/*
 * Holds a name and address for sending, built directly, from a space-separated token string, or
 * from a comma-separated name and account number, and serialized to JSON with Gson.
 */
package net.daum.android.solmail.api.model;

import com.google.gson.Gson;

import net.daum.android.solmail.account.AccountManager;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.util.SStringUtils;

public class CinnamonSendAddress {
    private String name;
    private String addr;

    public CinnamonSendAddress(String name, String addr) {
        this.name = name;
        this.addr = addr;
    }

    public CinnamonSendAddress(String seriazedString) {
        /*
         * Two space-separated tokens are taken as an enclosed name and an enclosed address;
         * otherwise every token is stripped of its enclosing characters and the one that is
         * an e-mail address is used as both name and address.
         */
        String[] splitedAddr = seriazedString.split(" ");
        if (splitedAddr.length == 2) {
            // Each token must be at least two characters long, since substring drops its first and
            // last character: a token "Name" in quotes yields Name.
            this.name = splitedAddr[0].substring(1, splitedAddr[0].length() - 1);
            this.addr = splitedAddr[1].substring(1, splitedAddr[1].length() - 1);
            LogUtils.d("TEST", "------- [TO]    name :  " + this.name + ", addr : " + this.addr);

        } else {
            for (int j = 0; j < splitedAddr.length; j++) {
                // Shorter tokens are skipped because stripping needs both ends.
                if (splitedAddr[j].length() < 2) {
                    continue;
                }
                String email = splitedAddr[j].substring(1, splitedAddr[j].length() - 1);
                // The last token that passes the check wins; if none passes, name and addr stay
                // null.
                if (SStringUtils.checkEmail(email)) {
                    this.name = email;
                    this.addr = email;
                }
            }
            LogUtils.d("TEST", "------- [TO]  222    name :  " + this.name + ", addr : " + this.addr);
        }
    }

    public CinnamonSendAddress(String seriazedString, int distriminator) {
        String[] valueGroup = seriazedString.split(",");
        // The second comma field is parsed as an int account number, so the input needs a comma
        // and an integer there, or parsing throws; the address comes from that account, not from
        // the string.
        Account account = AccountManager.getInstance().getAccount(Integer.parseInt(valueGroup[1]));

        this.name = valueGroup[0];
        this.addr = account.getEmail();
        LogUtils.d("TEST", "------- [FROM]    name :  " + this.name + ", addr : " + this.addr);

    }

    public String getName() {
        return name;
    }

    public String getAddr() {
        return addr;
    }

    public String toString() {
        return new Gson().toJson(this);

    }

    /**
     * Gives the same JSON as toString, with the fields named name and addr.
     */
    public String toJson() {
        return new Gson().toJson(this).toString();
    }
}
