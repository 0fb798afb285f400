package app.paging

import android.database.sqlite.SQLiteOpenHelper
import app.data.DatabaseRef
import app.sqlite.DatabaseHelperFactory
import app.sqlite.DatabaseOpenHelper
import java.io.File
import java.math.BigInteger
import popup.RoomPool
import window.validation.SemanticVersion

/**
 * Kinds 0 to 3 of [ActionLambda], moved unchanged: library internals (the paging controller's
 * signal, a pool's obtain, the framework SQLite open-helper factory, androidx.window's version
 * packing). Nothing in the program creates these kinds.
 */
class ActionLambdaInternals(
    @JvmField val target: Any?,
    @JvmField val kind: Int
) : () -> Any? {

    override fun invoke(): Any? = when (kind) {
        0 -> (target as PagingController).signal.offer(Unit)
        1 -> (target as RoomPool).obtain()
        2 -> {
            val factory = target as DatabaseHelperFactory
            val helper: SQLiteOpenHelper
            // The no-backup directory is used only when both conditions hold. A null name keeps
            // the helper without a file path, which SQLiteOpenHelper treats as an in-memory
            // database.
            if (factory.name != null && factory.useNoBackupDirectory) {
                val noBackupFilesDir = factory.context.noBackupFilesDir
                val file = File(noBackupFilesDir, factory.name)
                // The absolute path is passed as the name, so the database file lands in the
                // no-backup directory instead of the default databases directory.
                helper = DatabaseOpenHelper(factory.context, file.absolutePath, DatabaseRef(null, 24), factory.callback, factory.allowDataLossOnRecovery)
            } else {
                helper = DatabaseOpenHelper(factory.context, factory.name, DatabaseRef(null, 24), factory.callback, factory.allowDataLossOnRecovery)
            }
            // The write-ahead logging flag is applied before the helper is returned, so callers
            // never see a helper without it.
            helper.setWriteAheadLoggingEnabled(factory.writeAheadLoggingEnabled)
            helper
        }
        else -> {
            // The major version ends up shifted by 64 and the minor by 32. For example, 1.2.3
            // gives 1·2^64 + 2·2^32 + 3. BigInteger keeps this from overflowing a Long. Components
            // at or above 2^32 would overlap their neighbour.
            val version = target as SemanticVersion
            // packs major, minor and patch into one number, 32 bits apart
            BigInteger.valueOf(version.major.toLong()).shiftLeft(32).or(BigInteger.valueOf(version.minor.toLong())).shiftLeft(32)
                .or(BigInteger.valueOf(version.patch.toLong()))
        }
    }
}
