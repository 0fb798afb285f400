package app.paging

import app.notify2.MailRepository

/**
 * Kind 0 of [ApiCallLambda], moved unchanged: the paging library's choice between two view-port
 * hints (AccountRepository/LoadType are the library's hint and load types). Nothing in the program
 * creates it.
 */
class ApiCallLambdaInternals(private val kind: Int, private val payload: Any?) : suspend (Any?, Any?) -> Any? {

    override suspend fun invoke(first: Any?, second: Any?): Any? {
        return pickNewer(first as AccountRepository, second as AccountRepository, payload as LoadType)
    }

    private fun pickNewer(previous: AccountRepository, current: AccountRepository, loadType: LoadType): AccountRepository {
        // A higher version wins. At an equal version, current wins only when isPreferred says so;
        // otherwise previous is kept.
        return if (current.version > previous.version || (current.version >= previous.version && MailRepository.isPreferred(current.state, previous.state, loadType))) current else previous
    }
}
