/*
 * Orders messages by folder id descending, so ids 2, 9, 5 sort as 9, 5, 2 and equal ids sit
 * together.
 */
package net.daum.android.solmail.util;

import java.util.Comparator;

import net.daum.android.solmail.model.SMessage;

public class SMessagesComparatorByFolder implements Comparator<SMessage> {
	@Override
	public int compare(SMessage msg1, SMessage msg2) {
		long folderId1 = msg1.getFolderId();
		long folderId2 = msg2.getFolderId();
		if (folderId1 < folderId2) {
			return 1;
		} else if (folderId1 > folderId2) {
			return -1;
		}
		return 0;
	}
}
