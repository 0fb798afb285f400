/*
 * Drives the search field, its clear-all button and the back button across the screen's lifecycle.
 * onStart empties and focuses the field and installs a watcher that shows the clear button only
 * while there is text. onStop runs a search with the trimmed text, and onDestroy removes the
 * watcher. Losing focus clears the field.
 */
package net.daum.android.mail.search.view

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import app.setting.ui.EditorActionListener
import android.widget.EditText
import androidx.lifecycle.LifecycleOwner
import io.reactivex.disposables.CompositeDisposable
import net.daum.android.mail.common.base.arch.mvvm.BaseView
import net.daum.android.mail.search.SearchActivity
import search.SearchViewModel

class SearchKeywordView(
    val activity: SearchActivity,
    val viewModel: SearchViewModel,
) : BaseView(activity) {
    val searchInput = activity.binding.searchInput
    private val deleteAllButton = activity.binding.searchDeleteAllBtn
    private val backButton = activity.binding.searchBackBtn

    private lateinit var textWatcher: TextWatcher

    override fun bindViewModel() {

        searchInput.setOnFocusChangeListener { v, hasFocus ->
            if (!hasFocus) {
                (v as EditText).text.clear()
            }
        }

        deleteAllButton.setOnClickListener { searchInput.setText("") }
        backButton.setOnClickListener { activity.finish() }
    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)

        // Removes the watcher from an earlier onStart, so repeated starts leave only one watcher
        // attached.
        if (::textWatcher.isInitialized) searchInput.removeTextChangedListener(textWatcher)
        searchInput.apply {
            // The field is cleared before the new watcher is added, so this reset skips
            // afterTextChanged and the clear button keeps its current visibility.
            setText("")
            requestFocus()

            addTextChangedListener(
                object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    }

                    override fun afterTextChanged(s: Editable?) {
                        // Null or empty text hides the button, and one character or more shows it.
                        deleteAllButton.visibility = if (s.isNullOrEmpty()) View.GONE else View.VISIBLE
                    }
                }.also {
                    textWatcher = it
                }
            )

            // The search action (or Enter) runs the keyword search; an empty field only shows
            // the no-keyword notice.
            setOnEditorActionListener(EditorActionListener(this@SearchKeywordView, 3))
        }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        searchInput.removeTextChangedListener(textWatcher)
    }

    override fun onEvent(disposables: CompositeDisposable) {

    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
        // The text is trimmed, so "  mail " searches for "mail" and a blank field searches with an
        // empty keyword.
        val keyword = searchInput.text.toString().trim()
        viewModel.search(activity, keyword)
    }

    override fun run() {

    }
}
