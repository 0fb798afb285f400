package search

import android.text.TextUtils
import android.util.Log
import app.folder.ActionCallback
import app.ui.Logger2
import kotlin.jvm.internal.Lambda
import net.daum.android.mail.search.model.Quadruple
import net.daum.android.mail.search.model.SearchOptionModel
import search2.GrepSearchApi
import search2.LocalSearchApi
import search2.LunarSearchApi
import io.reactivex.internal.functions.Functions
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
		
		// A blank or whitespace-only keyword yields an empty list and never creates or replaces a
		// search task.
		val result = if (TextUtils.getTrimmedLength(data.keyword.keyword) <= 0) {
			ed.t_2(emptyList<Any?>())
		} else {
			// Only committed keywords reach the Lunar or Grep APIs; uncommitted input always
			// searches locally. searchTask must be assigned here, before search is called on it.
			viewModel.searchTask = if (data.keyword.commit) {
				if (!viewModel.account.isIncomingCinnamon()) {
					LocalSearchApi(viewModel.getAppContext(), viewModel.account, viewModel.progressSubject)
				} else if (viewModel.optionModel.supportLunar) {
					LunarSearchApi(viewModel.getAppContext(), viewModel.account, viewModel.progressSubject)
				} else {
					GrepSearchApi(viewModel.getAppContext(), viewModel.account, viewModel.progressSubject).also {
						it.nextOffset = ""
					}
				}
			} else {
				LocalSearchApi(viewModel.getAppContext(), viewModel.account, viewModel.progressSubject)
			}
			// The keyword is trimmed before searching, matching the blank check above.
			val source = viewModel.searchTask!!.search(
				data.keyword.keyword.trim(),
				data.option,
				data.range
			)
			// wrap the search with the result, callback and failure handlers
			val observed = ed.m0_2(source, Schedulers.from(lf.d_2.b), false, 1)
			// Results go to handler case 2 and failures to case 3; the consumer kind does not
			// change behaviour.
			val withResult = ed.n_2(observed, Function1Consumer(1, SearchStateHandler(viewModel, 2)), Functions.emptyConsumer<Any?>(), Functions.EMPTY_ACTION)
			val withCallback = ed.n_2(withResult, Functions.emptyConsumer<Any?>(), Functions.emptyConsumer<Any?>(), ActionCallback(viewModel, 17))
			ed.n_2(withCallback, Functions.emptyConsumer<Any?>(), Function1Consumer(2, SearchStateHandler(viewModel, 3)), Functions.EMPTY_ACTION)
		}
		
		return result
	}
}
