/*
 * MessagingException whose constructor message is also exposed as the notice property.
 */
package app.error

import javax.mail.MessagingException

class NoticeException : MessagingException {
    val notice: String

    constructor(notice: String) : super(notice) {
        this.notice = notice
    }
}
