/*
 * Splits a message list into per-account runs. get sorts the list by account, then returns, for
 * each account in sorted order, its id and how many of its messages sit next to each other. That
 * count is kept in the start field.
 */
package net.daum.android.solmail.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.daum.android.solmail.util.SMessagesComparatorByAccount;

public class AccountStartModel implements Serializable {

    private static final long serialVersionUID = 5926244326542327461L;

    private long accountId;

    private int start;

    public AccountStartModel(long resId, int start) {
        this.accountId = resId;
        this.start = start;
    }

    public long getAccountId() {
        return accountId;
    }

    public void setAccountId(long resId) {
        this.accountId = resId;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    /**
     * Sorts inputMessages in place, so the caller's list order changes. Example: sorted ids
     * 1,1,2,2,2,5 give (1,2), (2,3), (5,1), and an empty list gives an empty result.
     */
    public static ArrayList<AccountStartModel> get(List<SMessage> inputMessages) {
        long tempResId = 0;

        ArrayList<AccountStartModel> list = new ArrayList<AccountStartModel>();

        new ArrayList<SMessage>().addAll(inputMessages);

        // 입력 리스트 자체를 계정 순으로 정렬한다
        Collections.sort(inputMessages, new SMessagesComparatorByAccount());

        int count = 0;
        for (SMessage message : inputMessages) {
            // A run is closed when the account id changes. 0 doubles as the "no run yet" marker,
            // so messages whose account id is 0 appear in no entry.
            if (tempResId != message.getAccountId() && tempResId != 0) {
                list.add(new AccountStartModel(tempResId, count));
            }
            if (tempResId != message.getAccountId()) {
                tempResId = message.getAccountId();
                count = 0;
            }

            count++;
        }
        // Closes the last run, which the loop itself never adds.
        if (tempResId != 0) {
            list.add(new AccountStartModel(tempResId, count));
        }
        return list;
    }
}
