package listener;

/**
 * Lets a caller veto a migration before any work starts.
 */
public interface MigrationListener {
    /**
     * @return true to skip the migration.
     */
    boolean ignoreCondition();
}
