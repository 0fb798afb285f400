package app.error2

import net.daum.android.mail.legacy.exception.AbstractStatusException

/**
 * 알 수 없는 에러일 떄
 *
 */
class UnknownException(message: String) : AbstractStatusException(999, message)
