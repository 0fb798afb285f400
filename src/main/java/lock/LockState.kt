package lock

/**
 * Whether the passcode screen is up (being checked) in this process. BaseActivity sets it when it
 * opens the lock screen; PasswordActivity clears it when it finishes.
 */
object LockState {
    @JvmStatic
    var sessionFlag: Boolean = false
}
