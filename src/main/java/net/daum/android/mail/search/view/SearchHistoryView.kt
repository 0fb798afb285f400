/*
 * Shows recent search keywords as tappable rows while the search field is blank and nothing else
 * fills the list. Keyword, result and count streams each trigger refreshSuggestions. That method
 * rebuilds every row and then asks the error view to update, because the error view hides its
 * notice while suggestions are visible. Tapping a row searches its keyword, and the close icon
 * deletes that keyword from the history.
 */
package net.daum.android.mail.search.view

import io.reactivex.android.schedulers.AndroidSchedulers

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import io.reactivex.disposables.CompositeDisposable
import net.daum.android.mail.R
import net.daum.android.mail.common.base.arch.mvvm.BaseView
import net.daum.android.mail.search.SearchActivity
import net.daum.android.mail.search.model.SearchOptionModel
import search.SearchViewModel
import android.view.LayoutInflater

class SearchHistoryView(
    val activity: SearchActivity,
    val viewModel: SearchViewModel,
) : BaseView(activity) {

    val suggestLayout = activity.binding.searchSuggest
    private val searchInput = activity.binding.searchInput

    override fun bindViewModel() {
        suggestLayout.visibility = View.GONE
    }

    /**
     * True only when all four hold: the input is blank after trimming, so "  " counts as empty;
     * the option panel is hidden; at least one recent keyword exists; and the result list has no
     * items.
     */
    fun shouldShowSuggestions(): Boolean {
        return TextUtils.getTrimmedLength(searchInput.text.toString()) == 0 &&
                activity.optionView.optionLayout.visibility != View.VISIBLE &&
                viewModel.getRecentKeywords().isNotEmpty() &&
                activity.listView.adapter.getItemCount() == 0
    }

    fun refreshSuggestions() {
        if (this.shouldShowSuggestions()) {
            suggestLayout.visibility = View.VISIBLE
            // Clearing before refilling means repeated refreshes never duplicate rows.
            suggestLayout.removeAllViews()

            viewModel.getRecentKeywords().forEach {
                // attachToRoot is false, so suggestLayout only supplies the layout params, and
                // addView below attaches the row.
                val parent = LayoutInflater.from(activity).inflate(R.layout.search_suggest_row, suggestLayout, false)


                parent.findViewById<TextView>(R.id.keyword).text = it.keyword
                parent.findViewById<TextView>(R.id.options).text =
                    "(" + SearchOptionModel.toUIString(it.option.option) + ")"

                // The click argument is ignored here, and `it` still refers to this row's keyword
                // entry.
                parent.findViewById<ImageView>(R.id.close).setOnClickListener { _ ->
                    viewModel.deleteRecentKeyword(it)
                }

                parent.setOnClickListener { _ ->
                    viewModel.search(activity, it.keyword)
                }

                suggestLayout.addView(parent)
            }

            if (suggestLayout.childCount > 0 && activity.optionView.optionLayout.visibility == View.VISIBLE) {
                activity.optionView.collapse()
            }
        } else {
            suggestLayout.removeAllViews()
            suggestLayout.visibility = View.GONE
        }

        // Runs on both branches, after suggestLayout's visibility is settled, because
        // updateErrorView reads that visibility.
        activity.errorView.updateErrorView()
    }

    override fun onEvent(disposables: CompositeDisposable) {
        // Neither this stream nor countSubject uses observeOn, so their handlers run on whichever
        // thread the subject emits on.
        viewModel.keywordSubject.subscribe(
            {
                refreshSuggestions()
            },
            { it.printStackTrace() }
        ).let {
            disposables.add(it)
        }


        // The search publishes its results from the mail pool; the suggestions are views.
        viewModel.resultSubject
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    refreshSuggestions()
                },
                { it.printStackTrace() }
            ).let {
                disposables.add(it)
            }


        viewModel.countSubject
            .subscribe(
                {
                    refreshSuggestions()
                },
                { it.printStackTrace() }
            ).let {
                disposables.add(it)
            }
    }

    override fun run() {
    }

}
