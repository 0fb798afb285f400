/*
 * Casts its argument to Boolean and then discards it, so a non-Boolean argument throws.
 */
package app.write.attach

object NoopBooleanLambda : Function1<Any?, Unit> {
    override fun invoke(value: Any?) {
        value as Boolean
    }
}
