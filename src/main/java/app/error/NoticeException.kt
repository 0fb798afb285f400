package app.error

import javax.mail.t_2

/**
 * The notice text is kept in notice and also handed to the superclass constructor.
 */
class NoticeException : t_2 {
    val notice: String

    constructor(notice: String) : super(notice) {
        this.notice = notice
    }
}
