/*
 * send reads sessionHolder's c and passes its a, together with request, to p_2.a.
 */
package session

import session.a0_2
import session.p_2
import session.u_2

class SessionSendLambda(
    private val sessionHolder: a0_2,
    private val request: u_2
) {
    suspend fun send() {
        val settings = sessionHolder.c
        p_2.a(settings.a, request)
    }
}
