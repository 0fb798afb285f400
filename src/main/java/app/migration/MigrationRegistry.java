/*
 * Holds one process-wide MigrationState in a volatile static field, so a replacement made on one
 * thread is seen by all others.
 */
package app.migration;

import app.migration.state.MigrationState;

public abstract class MigrationRegistry {
   public static volatile MigrationState sharedState = new MigrationState();
}
