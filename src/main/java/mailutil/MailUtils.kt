package mailutil

import net.daum.android.mail.legacy.model.SMessage

/**
 * The app's shared helpers under this package's names; the members live in [util.MailUtils].
 */
typealias MailUtils = util.MailUtils

typealias MailUtils2 = util.MailUtils

/** The key of a message in the body cache. */
fun getServerMessageId(message: SMessage): String = util.MailUtils.getServerMessageId(message)
