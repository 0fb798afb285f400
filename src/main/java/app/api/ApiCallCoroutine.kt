/*
 * Passes an API call to ApiRequester.request with the account and callbacks. The call is tagged
 * with its caller's name only when forced debug logging is on; otherwise the tag is empty.
 */
package app.api

import api.ApiRequester
import app.util2.ViewUtils
import net.daum.android.mail.MailApplication
import net.daum.android.mail.legacy.model.Account

suspend fun apiCallCoroutine(
    account: Account,
    apiCall: Function3<*, *, *, *>,
    onRetry: Function0<*>?,
    errorProcess: Function1<*, *>?
): Any? {
    val tag = if (MailApplication.debugForceLog) {
        val element = Thread.currentThread().stackTrace[4]
        val className = element.className
        // Keeps only the text after the last dot of the class name, so a frame in app.ui.Foo's
        // method load gives "Foo.load".
        ViewUtils.concat3(
            className.substring(className.lastIndexOf(".") + 1),
            ".",
            element.methodName
        )
    } else {
        ""
    }
    return ApiRequester.request(account, tag, apiCall, onRetry, errorProcess)
}
