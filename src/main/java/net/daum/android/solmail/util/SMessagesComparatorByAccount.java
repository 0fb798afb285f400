/*
 * Orders messages by account id, then by folder id, both descending, so messages of the same
 * account and folder sit next to each other.
 */
package net.daum.android.solmail.util;

import java.util.Comparator;

import net.daum.android.solmail.model.SMessage;

public class SMessagesComparatorByAccount implements Comparator<SMessage> {
	@Override
	public int compare(SMessage msg1, SMessage msg2) {
		long accountId1 = msg1.getAccountId();
		long accountId2 = msg2.getAccountId();
		long folderId1 = msg1.getFolderId();
		long folderId2 = msg2.getFolderId();

		// Returning 1 when the first id is smaller puts larger ids first; accounts 3 and 7 sort as
		// 7, 3.
		if (accountId1 < accountId2) {
			return 1;
		} else if (accountId1 > accountId2) {
			return -1;
		} else if (folderId1 < folderId2) {
			return 1;
		} else if (folderId1 > folderId2) {
			return -1;
		}
		return 0;
	}
}
