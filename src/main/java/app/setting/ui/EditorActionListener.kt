/*
 * Handles the keyboard action key for several screens with one listener class. kind picks the
 * branch and target is cast to that screen's type, so a mismatched pair throws ClassCastException.
 * Each branch returns true to consume the action only for the action ids it handles; otherwise it
 * returns false so default handling continues. The branches add a notification keyword, advance
 * account setup, start a search, or turn typed text into address bubbles.
 */
package app.setting.ui

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.TextView
import app.folder.AppExecutor
import app.folder.EventType
import app.write.address.AddressBubbleManager
import java.lang.ref.WeakReference
import net.daum.android.mail.R
import net.daum.android.mail.legacy.setting.activity.MailNotiKeywordFilterSettingActivity
import net.daum.android.mail.login.account.setting.AccountAutoSettingActivity
import net.daum.android.mail.login.account.setting.AccountManualSettingIncomingActivity
import net.daum.android.mail.search.view.SearchKeywordView
import net.daum.android.mail.write.view.WriteToCcBccView

class EditorActionListener(

    val target: Any,

    val kind: Int) : TextView.OnEditorActionListener {
    override fun onEditorAction(v: TextView, actionId: Int, e: KeyEvent?): Boolean {
        when (kind) {
            KEYWORD_FILTER -> {
                val activityRef = target as MailNotiKeywordFilterSettingActivity
                // Only the search_input view with DONE is handled. If adding or clearing throws,
                // the trace is printed and false is returned.
                if (v.id == R.id.search_input && actionId == EditorInfo.IME_ACTION_DONE) {
                    try {
                        // The adapter is refreshed only when addKeyword returns true, but the
                        // input is cleared either way.
                        if (activityRef.addKeyword(v.text)) activityRef.keywordAdapter.notifyDataSetChanged()

                        activityRef.keywordInput.clearComposingText()
                        activityRef.keywordInput.setText("")
                        return true
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }

                }
                return false
            }
            ACCOUNT_AUTO_SETTING -> {
                val autoSettingActivity = target as AccountAutoSettingActivity
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    autoSettingActivity.onActionButtonPress()
                    return true
                }
                return false
            }
            ACCOUNT_MANUAL_SETTING -> {
                val manualSettingActivity = target as AccountManualSettingIncomingActivity
                // Both NEXT and DONE submit here, while the auto-setting branch reacts only to
                // NEXT.
                if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE){
                    manualSettingActivity.validateAndSaveInput()
                    return true
                }
                return false
            }
            SEARCH_KEYWORD -> {
                val view = target as SearchKeywordView
                // A hardware Enter key counts whatever the action id is.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE ||
                        e != null && e.keyCode == KeyEvent.KEYCODE_ENTER) {
                    // Blank or whitespace-only text shows a snackbar but still returns true, so
                    // the key is consumed.
                    if (v.text.trim().isEmpty()) {
                        view.baseActivity.showConfirmSnackbar(view.baseActivity.getString(R.string.nodata_search_input_keyword))
                    } else {
                        // The shared delayedSearch task gets the activity, the trimmed keyword
                        // read from searchInput and the progress flag before it is handed to
                        // debounceById with 200, so it carries the latest values when it runs.
                        view.viewModel
                                .delayedSearch.activityRef = WeakReference(view.activity)
                        view.viewModel
                                .delayedSearch.keyword = view.searchInput.getText().toString().trim()
                        view.viewModel
                                .delayedSearch.showProgress = true
                        AppExecutor.debounceById(EventType.REDUCE_TOO_MANY_SEARCH_CALL,
                                200, view.viewModel.delayedSearch)
                    }

                    return true
                }
                return false
            }
            else -> {
                // Any kind other than the four constants lands here.
                val writeView = target as WriteToCcBccView
                // IME_ACTION_UNSPECIFIED has the same value, 0, as IME_NULL, which is what an
                // Enter key press reports.
                if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED || actionId == EditorInfo.IME_ACTION_DONE) {
                    val manager = writeView.controllerFor(v as AutoCompleteTextView)
                    for (address in AddressBubbleManager.parseAddresses(v as EditText)) manager.addItem(address)

                    // Clearing after parsing leaves the field empty, so the same addresses are not
                    // added a second time.
                    v.text.clear()
                    return true
                }
                return false
            }
        }
    }

    companion object {

        /**
         * Kind codes for the constructor. They are private, so other code must pass the raw
         * numbers, and any other value selects the address branch.
         */
        private const val KEYWORD_FILTER = 0

        private const val ACCOUNT_AUTO_SETTING = 1

        private const val ACCOUNT_MANUAL_SETTING = 2

        private const val SEARCH_KEYWORD = 3
    }
}
