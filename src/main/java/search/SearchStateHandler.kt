/*
 * Feeds values back into SearchViewModel's subjects, one branch per caseId. Case 0 takes a
 * Boolean, sets Lunar support and republishes the options. Case 1 flags an empty keyword. Case 2
 * stores the results and publishes searched or no-result. Any other id treats the value as a
 * failure and ends the progress display with -1, -1.
 */
package search

import kotlin.jvm.internal.Lambda
import net.daum.android.mail.search.model.KeywordModel
import net.daum.android.mail.search.model.MailSearchProgress

class SearchStateHandler(val viewModel: SearchViewModel, val caseId: Int) : Lambda<Any?>(1), Function1<Any?, Any?> {
	
	override fun invoke(p1: Any?): Any? {
		when (caseId) {
			0 -> {
				viewModel.optionModel.supportLunar = p1 as Boolean
				viewModel.optionModel.changeOption(4096)
				viewModel.optionSubject.onNext(viewModel.optionModel)
			}
			
			1 -> {
				if ((p1 as KeywordModel).keyword.isEmpty()) {
					viewModel.resultSubject.onNext(SearchState.DATA_STREAM_NO_SEARCH_KEYWORD)
				}
			}
			
			2 -> {
				val searchItems = p1 as List<*>
				viewModel.recentKeywords.clear()
				viewModel.recentKeywords.addAll(searchItems.toMutableList())
				viewModel.resultSubject.onNext(
					if (searchItems.isEmpty()) {
						SearchState.DATA_STREAM_NO_SEARCH_RESULT
					} else {
						SearchState.DATA_STREAM_SEARCHED
					}
				)
			}
			
			else -> {
				val throwable = p1 as Throwable
				viewModel.progressSubject.onNext(MailSearchProgress(-1, -1L, viewModel.optionModel))
			}
		}
		return Unit
	}
}
