/*
 * One migration step: needMigration tests it, migration runs it, setComplete records it, and a
 * condition can veto running.
 */
package net.daum.android.solmail.activity.migration;

import android.content.Context;

public interface IMigrationWork {
    String TAG = "Migration";

    void setCondition(IMigrationCondition condition);

    boolean needMigration(Context context);

    boolean migration(Context context) throws Exception;

    void setComplete(Context context);

    String migrationName();
}
