/*
 * Holds a prefixed log tag and the suffixes of the SQLite side files kept beside a database file.
 */
package app.work

import androidx.work.Logger

abstract class WorkDbPaths {
    companion object {
        @JvmField
        val TAG: String = Logger.tagWithPrefix("WrkDbPathHelper")
        @JvmField
        val PATHS : Array<String> = arrayOf("-journal", "-shm", "-wal")
    }
}
