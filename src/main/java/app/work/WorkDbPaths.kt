package app.work

import app.mail.util.s_2

abstract class WorkDbPaths {
    companion object {
        @JvmField
        val TAG: String = s_2.f("WrkDbPathHelper")
        @JvmField
        val PATHS : Array<String> = arrayOf("-journal", "-shm", "-wal")
    }
}
