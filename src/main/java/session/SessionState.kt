package session

/**
 * Passcode-lock state of the current app session. [active]: the lock was released for this
 * session. [pending] and [active] are reset when the app goes to the background, unless
 * [retained] is set.
 */
object SessionState {
    @JvmField
    var active: Boolean = false

    @JvmField
    var pending: Boolean = false

    @JvmField
    var retained: Boolean = false
}
