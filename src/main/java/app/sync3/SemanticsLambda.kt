/*
 * Mode 0 passes u_2.a[3] and a new e_2 to s_2.j.a on the receiver and attaches RetryCallback(0)
 * under key i_2.o. Other modes cast the input to AnimationItem and return true.
 */
package app.sync3

import t1.a_2
import t1.e_2
import t1.i_2
import t1.j_2
import t1.s_2
import t1.u_2
import t1.w_2

class SemanticsLambda(private val mode: Int) : (Any?) -> Any {
    override fun invoke(o: Any?): Any = when (mode) {
        0 -> {
            val receiver = o as w_2
            s_2.j.a(receiver, u_2.a[3], e_2())
            val dismissAction = RetryCallback(0)
            (receiver as j_2).d(i_2.o, a_2(null, dismissAction))
            Unit
        }
        else -> {
            o as AnimationItem
            null == null
        }
    }
}
