package app.ui

/*
 * The log and masking calls written as top-level functions; each prints, writes or masks through
 * Logger2.
 */

fun printLog(level: Int, tag: String?, msg: String?) {
    Logger2.printLog(level, tag, msg)
}

fun logPriority(level: Int, tag: String?, msg: String?) {
    Logger2.printLog(level, tag, msg)
}

fun logDebug(tag: String?, msg: String) {
    Logger2.debug(tag, msg)
}

fun logInfo(tag: String?, msg: String) {
    Logger2.info(tag, msg)
}

fun logError(tag: String?, msg: String, tr: Throwable) {
    Logger2.error(tag, msg, tr)
}

fun maskEmail(emailAddress: String?): String? = Logger2.maskEmail(emailAddress)

fun maskText(text: String?): String? = Logger2.maskString(text)
