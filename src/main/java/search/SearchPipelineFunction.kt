/*
 * Turns one search request (keyword, option, range) into a Flowable of results. A blank keyword
 * yields a single empty list and no search API is touched. Any other keyword picks a search API
 * and stores it in the view model's searchTask. Its stream is then wrapped so that results,
 * completion and errors flow back into the view model's subjects through SearchStateHandler.
 */
package search

import android.text.TextUtils
import android.util.Log
import net.daum.android.mail.search.model.MailSearchProgress
import app.ui.Logger2
import kotlin.jvm.internal.Lambda
import net.daum.android.mail.search.model.Quadruple
import net.daum.android.mail.search.model.SearchOptionModel
import search2.GrepSearchApi
import search2.LocalSearchApi
import search2.LunarSearchApi
import app.executor.MailThreadPool
import io.reactivex.Flowable
import io.reactivex.schedulers.Schedulers

class SearchPipelineFunction(val viewModel: SearchViewModel) : Lambda<Any?>(1), Function1<Any?, Any?> {
	
	override fun invoke(p1: Any?): Any? {
		val data = p1 as Quadruple
		val keyword = data.keyword.keyword
		Logger2.printLog(
			Log.VERBOSE,
			"SEARCH_VIEWMODEL",
			"do Search " + keyword + " option: " + SearchOptionModel.toUIString(
				data.option.option
			) + " range: " + data.range + " commit: " + data.keyword.commit
		)
		
		// getTrimmedLength ignores whitespace at both ends, so a keyword of "   " gives 0 and
		// takes the empty-result branch.
		val result = if (TextUtils.getTrimmedLength(data.keyword.keyword) <= 0) {
			Flowable.just(emptyList<Any?>())
		} else {
			// Only a committed keyword on an isIncomingCinnamon account reaches the Lunar or Grep
			// APIs; an uncommitted keyword always searches locally.
			viewModel.searchTask = if (data.keyword.commit) {
				if (!viewModel.account.isIncomingCinnamon()) {
					LocalSearchApi(viewModel.getAppContext(), viewModel.account, viewModel.progressSubject)
				} else if (viewModel.optionModel.supportLunar) {
					LunarSearchApi(viewModel.getAppContext(), viewModel.account, viewModel.progressSubject)
				} else {
					GrepSearchApi(viewModel.getAppContext(), viewModel.account, viewModel.progressSubject).also {
						// Resets the Grep paging offset to empty before this search starts.
						it.nextOffset = ""
					}
				}
			} else {
				LocalSearchApi(viewModel.getAppContext(), viewModel.account, viewModel.progressSubject)
			}
			// searchTask was assigned just above, so the !! holds here; the keyword is passed
			// trimmed.
			val source = viewModel.searchTask!!.search(
				data.keyword.keyword.trim(),
				data.option,
				data.range
			)
			// wrap the search with the result, callback and failure handlers
			val observed = source.observeOn(Schedulers.from(MailThreadPool.pool), false, 1)
			// Results go to handler case 2 and failures to case 3; the consumer kind does not
			// change behaviour. A finished search ends the progress display (progress -1, -1 with
			// the current options), as a failed one does.
			val withResult = observed.doOnNext(Function1Consumer(1, SearchStateHandler(viewModel, 2)))
			val withCallback = withResult.doOnComplete {
				viewModel.progressSubject.onNext(MailSearchProgress(-1, -1L, viewModel.optionModel))
			}
			withCallback.doOnError(Function1Consumer(2, SearchStateHandler(viewModel, 3)))
		}
		
		return result
	}
}
