/*
 * Bit flags for list filters, combined with bitwise OR, plus helpers that test single flags and
 * count how many are set.
 */
package net.daum.android.solmail.widget;

public interface Filter {
	public final static int FILTER_NONE = 0x0;
	public final static int FILTER_STAR = 0x1;
	public final static int FILTER_ATTACH = 0x1 << 1;
	public final static int FILTER_UNREAD = 0x1 << 2;
	public final static int FILTER_TOME = 0x1 << 3;

	public static class FilterValue {
		public static boolean isStar(int filterValue) {
			return (filterValue & FILTER_STAR) == FILTER_STAR;
		}

		public static boolean isAttach(int filterValue) {
			return (filterValue & FILTER_ATTACH) == FILTER_ATTACH;
		}

		public static boolean isUnread(int filterValue) {
			return (filterValue & FILTER_UNREAD) == FILTER_UNREAD;
		}

		public static boolean isToMe(int filterValue) {
			return (filterValue & FILTER_TOME) == FILTER_TOME;
		}

		/**
		 * Counts only the four known flags. FILTER_STAR | FILTER_UNREAD is 0x5 and gives 2,
		 * FILTER_NONE gives 0, and higher bits are ignored.
		 */
		public static int getCountFiltered(int filterValue) {
			int count = 0;
			if (isStar(filterValue)) {
				count++;
			}
			if (isAttach(filterValue)) {
				count++;
			}
			if (isUnread(filterValue)) {
				count++;
			}
			if (isToMe(filterValue)) {
				count++;
			}
			return count;
		}
	}

}
