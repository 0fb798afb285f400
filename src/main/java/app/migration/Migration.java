/*
 * Declares a named migration that can report whether it is needed, run its migration, apply its
 * result and accept a listener.
 */
package app.migration;

import android.content.Context;

import listener.MigrationListener;

public interface Migration {
   void apply(Context context);

   boolean needsMigration(Context context);

   void setListener(MigrationListener listener);

   void migrate(Context context);

   String getName();
}
