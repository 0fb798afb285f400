/*
 * Holds the state of one account's mail search screen as RxJava subjects that the screen and the
 * search pipeline read and push. On construction it moves recent keywords kept in preferences into
 * the recent keyword store. For isIncomingCinnamon accounts it also checks the account and records
 * whether Lunar search is supported. search() debounces input by 200 ms through SearchRunnable,
 * and submitKeyword() publishes each keyword and stores committed ones. onCleared() disposes the
 * account check and clears SelectedMessages.holder.
 */
package search

import android.app.Application
import android.content.Context
import android.provider.SearchRecentSuggestions
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import app.folder.AppUtils
import app.mail.loader.ActionConsumer
import app.mail.util.MailUtils
import app.preference.PreferenceUtils
import app.ui.Logger2
import net.daum.android.mail.legacy.model.Account
import net.daum.android.mail.legacy.model.SMessage
import net.daum.android.mail.legacy.model.folder.SearchFolder
import net.daum.android.mail.legacy.model.folder.base.SFolder
import net.daum.android.mail.search.SearchActivity
import net.daum.android.mail.search.model.KeywordModel
import net.daum.android.mail.search.model.MailSearchProgress
import net.daum.android.mail.search.model.RecentKeywordModel
import net.daum.android.mail.search.model.SearchOptionModel
import search.recent.RecentKeywordDao
import search2.SearchApi
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList
import app.dialog2.SelectedMessages

class SearchViewModel(val account: Account) : AndroidViewModel(MailUtils.getApplicationInstance()) {
	
	/**
	 * Set by SearchPipelineFunction for each non-blank search; null until the first one.
	 */
	var searchTask: SearchApi? = null
	val delayedSearch: SearchRunnable = SearchRunnable(this)
	val optionModel: SearchOptionModel = SearchOptionModel()
	/**
	 * Holds the latest search result items, which SearchStateHandler case 2 replaces;
	 * copy-on-write lets readers iterate while a search replaces them.
	 */
	val recentKeywords: CopyOnWriteArrayList<Any?> = CopyOnWriteArrayList()
	/**
	 * Declared before countSubject because that subject's default value reads getRecentKeywords()
	 * through this store during construction.
	 */
	val recentKeywordStore: RecentKeywordDao = RecentKeywordDao(getAppContext())
	val keywordSubject: io.reactivex.subjects.BehaviorSubject<KeywordModel> = io.reactivex.subjects.BehaviorSubject.createDefault(KeywordModel("", false))
	/**
	 * The default range 1..300 matches the limitCount of 300 set at the end of init.
	 */
	val rangeSubject: io.reactivex.subjects.BehaviorSubject<IntRange> = io.reactivex.subjects.BehaviorSubject.createDefault(IntRange(1, 300))
	val optionSubject: io.reactivex.subjects.BehaviorSubject<SearchOptionModel> = io.reactivex.subjects.BehaviorSubject.createDefault(optionModel)
	val resultSubject: io.reactivex.subjects.BehaviorSubject<SearchState> = io.reactivex.subjects.BehaviorSubject.createDefault(SearchState.DATA_STREAM_NO_SEARCH_KEYWORD)
	val countSubject: io.reactivex.subjects.BehaviorSubject<Int> = io.reactivex.subjects.BehaviorSubject.createDefault(getRecentKeywords().size)
	val listSubject: io.reactivex.subjects.BehaviorSubject<MutableList<Any?>> = io.reactivex.subjects.BehaviorSubject.createDefault(ArrayList())
	val loadingSubject: io.reactivex.subjects.BehaviorSubject<Boolean> = io.reactivex.subjects.BehaviorSubject.createDefault(false)
	val progressSubject: io.reactivex.subjects.PublishSubject<MailSearchProgress> = io.reactivex.subjects.PublishSubject.create()
	/**
	 * The checked mails of the result list: the list view publishes a copy of the selection on
	 * every change, the toolbar follows it.
	 */
	val selectedMessagesSubject: io.reactivex.subjects.BehaviorSubject<ArrayList<SMessage>> = io.reactivex.subjects.BehaviorSubject.createDefault(ArrayList())
	
	val searchFolder: SFolder = app.mail.util2.MailUtils.getFolder(getAppContext(), account, 0L, SearchFolder::class.java)
	
	var subscription: io.reactivex.disposables.Disposable? = null
	
	override fun onCleared() {
		val subscription = this.subscription
		// Skipped when no subscription exists, which is the case for non-Cinnamon accounts, or
		// when it is already disposed.
		if (subscription != null && !subscription.isDisposed) {
			subscription.dispose()
		}
		SelectedMessages.holder.value.clear()
	}
	
	init {
		Logger2.printLog(Log.INFO, "SEARCH_VIEWMODEL", "[search] viewmodel init")
		
		// 최근 검색어는 DB 로 옮기자
		val appContext = getAppContext()
		val map = LinkedHashMap<Any?, Any?>()
		map.clear()
		val string = "search_recent_keyword"
		if (PreferenceUtils.containsKey(appContext, string)) {
			val oldStoredKeywords = PreferenceUtils.getString(appContext, string, "")
			if (oldStoredKeywords.isNotEmpty()) {
				// In the old format, entries are separated by ^&&^ and each entry is a keyword
				// followed by $$$-separated option groups whose names are joined by +. For
				// example, "mail$$$A+B" gives keyword mail with options A and B OR-ed together.
				val split = oldStoredKeywords.split("\\^&&\\^".toRegex())
				if (split.isNotEmpty()) {
					val oldList = ArrayList<RecentKeywordModel>(split.size)
					for (item in split) {
						Logger2.printLog(Log.VERBOSE, "SEARCH_VIEWMODEL", "option string = $item")
						val keyword = item.split("\\\$\\\$\\\$".toRegex())
						val search = RecentKeywordModel(keyword[0], SearchOptionModel())
						search.option.option = 0
						val list = keyword.subList(1, keyword.size).map { it.split("+") }
							.let { ArrayList<String>().apply { it.forEach { list -> addAll(list) } } }
						
						for (optionName in list) {
							val searchOptionModel = search.option
							searchOptionModel.option = search.option.option or SearchOptionModel.strToOption(optionName)
						}
						oldList.add(search)
					}
					
					oldList.forEach {
						Logger2.printLog(Log.VERBOSE, "SEARCH_VIEWMODEL", it.toString())
						recentKeywordStore.addIfAbsent(it)
					}
					// The preference key is removed only after every entry has been added, so an
					// exception before this point leaves it in place for the next start.
					PreferenceUtils.remove(appContext, string)
				}
			}
		}
		
		// Only these accounts get the validity check. Its Boolean result goes to
		// SearchStateHandler case 0, which sets supportLunar, and any error is logged by
		// InitErrorLogger.
		if (account.isIncomingCinnamon()) {
			subscription = AppUtils.checkAccountValid(account)
				.subscribe(
					Function1Consumer(28, SearchStateHandler(this, 0)),
					ActionConsumer(29, InitErrorLogger)
				)
		}
		optionModel.limitCount = 300
	}
	
	fun search(activity: SearchActivity, keyword: String) {
		with(delayedSearch) {
			activityRef = WeakReference(activity)
			this.keyword = keyword
			// Drops any pending delayed run and posts a new one with this keyword.
			MailUtils.getApplicationInstance().mainHandler.removeCallbacks(this)
			// This acts as a 200 ms debounce: typing "a" and then "ab" within 200 ms leaves a
			// single run, for "ab".
			MailUtils.getApplicationInstance().mainHandler.postDelayed(this, 200)
		}
		submitKeyword(KeywordModel(keyword, false))
	}
	
	// application.applicationContext
	fun getAppContext(): Context {
		val application = getApplication<Application>()
		return application.applicationContext
	}
	
	// RecentKeywordDAO 모양이지만 자연스럽게 ViewModel 에 흡수
	fun getRecentKeywords(): ArrayList<RecentKeywordModel> {
		val recentKeywordStore = this.recentKeywordStore
		// The store is queried only when the cache is empty, and deleteRecentKeyword empties the
		// cache to force a re-read. An empty store is therefore queried again on every call.
		if (recentKeywordStore.cachedKeywords.isEmpty()) {
			val cursor = recentKeywordStore.context.contentResolver
				.query(recentKeywordStore.uri, SearchRecentSuggestions.QUERIES_PROJECTION_2LINE, null, null, "date DESC")
			val list = cursor.use {
				val keywords = ArrayList<RecentKeywordModel>()
				if (cursor != null && cursor.moveToFirst()) {
					do {
						val keyword = cursor.getString(3)
						val optionStr = cursor.getString(4)
						val option = SearchOptionModel.fromJson(optionStr)
						Logger2.printLog(Log.VERBOSE, "RecentKeywordDAO", "get $option")
						keywords.add(RecentKeywordModel(cursor.getInt(0), keyword, option))
					} while (cursor.moveToNext())
				}
				keywords
			}
			recentKeywordStore.cachedKeywords = list
		}
		return recentKeywordStore.cachedKeywords
	}
	
	/**
	 * Removes a stored recent keyword (its suggestion row) and publishes the new count. The cached
	 * list is emptied so the next getRecentKeywords() reads the store again.
	 */
	fun deleteRecentKeyword(item: RecentKeywordModel) {
		recentKeywordStore.context.contentResolver.delete(recentKeywordStore.uri, "_id=?", arrayOf(item.rowId.toString()))
		recentKeywordStore.cachedKeywords.clear()
		countSubject.onNext(recentKeywordStore.count())
	}
	
	/**
	 *  사용자가 키워드 입력
	 *  @param keywordModel 사용자 입력
	 */
	fun submitKeyword(keywordModel: KeywordModel) {
		if (keywordModel.commit) {
			// Stores the keyword with the current option model, then publishes count() whether or
			// not a row was added.
			val recentKeywordModel = RecentKeywordModel(keywordModel.keyword, optionModel)
			recentKeywordStore.addIfAbsent(recentKeywordModel)
			val count = recentKeywordStore.count()
			countSubject.onNext(count)
		}
		keywordSubject.onNext(keywordModel)
	}
}
