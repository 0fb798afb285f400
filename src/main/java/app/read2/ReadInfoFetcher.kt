/*
 * Shared function object that turns a ReadInfo into its Single, passing the application context
 * rather than a screen context.
 */
package app.read2

import app.mail.util.MailUtils
import io.reactivex.Single

class ReadInfoFetcher : (ReadInfo) -> Single<*> {

    companion object {
        val FETCH_READ_INFO = ReadInfoFetcher()
    }

    override fun invoke(readInfo: ReadInfo): Single<*> {
        val app = MailUtils.getApplicationInstance()
        val appContext = app.applicationContext
        return readInfo.toObservable(appContext)
    }
}
