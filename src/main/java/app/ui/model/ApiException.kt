/*
 * Adds an error code, an error body, a settable request URL and an account id to
 * MessagingException, and puts the code in front of the message text.
 */
package app.ui.model

import javax.mail.MessagingException

open class ApiException(
    @get:JvmName("getErrorCode") val code: Int,
    message: String,
    val errorBody: String,
    e: Exception?,
) : MessagingException(message, e) {

    /**
     * Stays empty until setUrl is called, so isFolderOrSetting returns false before then.
     */
    private var url: String = ""
    var accountId: Long = -2L

    constructor(errorCode: Int) : this(errorCode, "", "", null)
    constructor(errorCode: Int, message: String) : this(errorCode, message, "", null)
    constructor(errorCode: Int, message: String, errorBody: String) : this(errorCode, message, errorBody, null)

    fun isFolderOrSetting(): Boolean {
        return url.contains("/v2/folders") || url.contains("/v2/setting")
    }

    fun setUrl(url: String) {
        this.url = url
    }

    /**
     * For code 500, message "x" and no cause, this reads "errorcode:500 x".
     */
    override val message: String
        get() = "errorcode:$code ${super.message}"
}
