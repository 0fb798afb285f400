/*
 * Each invoke returns the result of vd.k0_2.v applied to false.
 */
package app.mail.ui2

object FalseProvider : Function0<Any?> {
    override fun invoke(): Any? = vd.k0_2.v(false)
}
