package search2

import io.reactivex.Flowable
import net.daum.android.mail.legacy.model.SMessage
import net.daum.android.mail.search.model.SearchOptionModel

/**
 * One mail search (local, grep or lunar) that SearchViewModel runs and can cancel.
 */
interface SearchApi {
    /** Emits the found messages for keyword within range. */
    fun search(keyword: String, option: SearchOptionModel, range: IntRange): Flowable<List<SMessage>>

    /** Stops the search; clearResults drops what was found so far. */
    fun cancel(clearResults: Boolean)
}
