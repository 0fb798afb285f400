/*
 * Marks a passing validation. resolve returns the value, and validate tests the condition against
 * it, staying here on true or switching to a FailedValidation carrying the message, tag, logger
 * and mode.
 */
package window.validation

internal class SuccessfulValidation (

    val value: Any,
    private val verificationMode: VerificationMode,
    private val logger: Logger

) : Validation(){

    val tag = "u"

    override fun resolve(): Any? = value

    override fun validate(message: String, condition: Any.() -> Boolean): Validation {
        return if (condition(value)) this else FailedValidation(value, tag, message, logger, verificationMode)
    }
}
