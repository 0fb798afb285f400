/*
 * Marks a failed validation. It builds its error once at construction, and resolve throws it, logs
 * at debug, or returns null depending on the mode.
 */
package window.validation

import android.util.Log

internal class FailedValidation (
    val value: Any,
    val tag: String,
    val message: String,
    val logger: Logger,
    val verificationMode: VerificationMode

) : Validation() {

    val exception = ValidationError(buildMessage(value, message)).apply {
        stackTrace = stackTrace.i().toTypedArray()
    }

    override fun resolve(): Any? {
        when (verificationMode) {
            VerificationMode.THROW -> throw exception
            VerificationMode.LOG -> Log.d(tag, buildMessage(value, message))
            VerificationMode.QUIET -> return null
        }

        return null
    }

    /**
     * Further checks return this unchanged, so the first failure is kept.
     */
    override fun validate(message: String, condition: Any.() -> Boolean): Validation {
        return this
    }
}
