package rxutil

import io.reactivex.functions.Function4
import net.daum.android.mail.search.model.KeywordModel
import net.daum.android.mail.search.model.Quadruple
import net.daum.android.mail.search.model.SearchOptionModel
import search.SearchViewModel

/**
 * Combiners of the app's combineLatest streams, by kind. Kind 14: the search parameters (keyword,
 * option, range and the refresh flag) of the search list; a search still running is cancelled
 * before the new parameters go on.
 */
class CombineFunction(private val viewModel: SearchViewModel, private val kind: Int) :
    Function4<KeywordModel, SearchOptionModel, IntRange, Boolean, Quadruple> {

    override fun apply(keyword: KeywordModel, option: SearchOptionModel, range: IntRange, changed: Boolean): Quadruple {
        when (kind) {
            14 -> viewModel.searchTask?.cancel(false)
        }
        return Quadruple(keyword, option, range, changed)
    }
}
