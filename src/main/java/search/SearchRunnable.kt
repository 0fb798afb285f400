/*
 * Runs a delayed, committed search for the keyword set on it, but only if the activity it weakly
 * references is still alive, and then sends two tracking events. Through the weak reference, a
 * pending run whose activity is gone does nothing.
 */
package search

import android.view.View
import app.folder.FolderTypes
import mail.sync4.MailHelper
import net.daum.android.mail.search.SearchActivity
import net.daum.android.mail.search.model.KeywordModel
import java.lang.ref.WeakReference

class SearchRunnable(val viewModel: SearchViewModel) : Runnable {
	
	@JvmField
	var keyword: String = ""
	
	@JvmField
	var showProgress: Boolean = true
	
	@JvmField
	var activityRef: WeakReference<SearchActivity> = WeakReference(null)
	
	override fun run() {
		
		val activityMaybe = activityRef.get()
		if (activityMaybe != null) {
			val activity = activityMaybe
			if (showProgress) {
				activity.hideKeyboard()
			}
			val optionView = activity.optionView
			if (optionView.optionLayout.visibility == View.VISIBLE) {
				optionView.collapse()
			}
			// The keyword is submitted uncommitted first, then committed. Only the committed
			// submission is stored as a recent keyword and can reach the Lunar or Grep search
			// APIs.
			viewModel.submitKeyword(KeywordModel(keyword, false))
			viewModel.submitKeyword(KeywordModel(keyword, true))
			
			var type = "검색_타입"
			
			val account = viewModel.account
			val isCinnamon = account.isIncomingCinnamon()
			var tiaraType = "로컬"
			// The tracking label follows the same choice of API that the search pipeline makes for
			// committed searches.
			if (isCinnamon) {
				tiaraType = if (viewModel.optionModel.supportLunar) "루나" else "루나그렙"
			}
			
			MailHelper.getTaskManager()
				.trackEvent(
					activity,
					type,
					MailHelper.buildLinkedMap(Pair("타입", tiaraType))
				)
			
			type = "검색_옵션_폴더"
			
			MailHelper.getTaskManager()
				.trackEvent(
					activity,
					type,
					MailHelper.buildLinkedMap(
						Pair(
							"폴더ID",
							FolderTypes.getFolderKey(viewModel.optionModel.getTargetFolder(viewModel.getAppContext(), account))
						)
					)
				)
		}
	}
}
