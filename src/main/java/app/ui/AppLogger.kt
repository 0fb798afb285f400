package app.ui

/** Log calls written as AppLogger; they print and write through [Logger2]. */
object AppLogger {
    @JvmStatic
    fun printLog(level: Int, tag: String?, msg: String?) {
        Logger2.printLog(level, tag, msg)
    }

    @JvmStatic
    fun info(msg: String) {
        Logger2.info(msg)
    }
}
