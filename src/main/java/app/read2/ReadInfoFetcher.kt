package app.read2

import app.mail.util.MailUtils
import timeout.b_2

class ReadInfoFetcher : (ReadInfo) -> b_2<*> {

    companion object {
        val FETCH_READ_INFO = ReadInfoFetcher()
    }

    /**
     * Passes the application context rather than any caller's context.
     */
    override fun invoke(readInfo: ReadInfo): b_2<*> {
        val app = MailUtils.getApplicationInstance()
        val appContext = app.applicationContext
        return readInfo.toObservable(appContext)
    }
}
