package net.daum.android.solmail.activity.migration;

/**
 * Lets a caller veto a migration before any work starts.
 */
public interface IMigrationCondition {
	/**
	 * 마이그레이션을 수행하지 않을 조건을 체크해서 마이그레이션을 수행하지 않도록 한다.
	 * @return true 이면 마이그레이션 작업을 수행하지 않는다.
	 */
	boolean ignoreCondition();
}
