package net.daum.android.mail.read.view

import android.view.View
import android.widget.ProgressBar
import mail.read.ReadFragment
import mail.read.ReadViewModel
import net.daum.android.mail.common.base.arch.mvvm.BaseView
import io.reactivex.disposables.CompositeDisposable

class MailWebViewProgressView(
    fragment: ReadFragment,
    viewModel: ReadViewModel
) :
    BaseView(fragment) {
    override val fragment: ReadFragment
    val progressBar: ProgressBar?

    init {
        this.fragment = fragment
        progressBar = fragment.binding.readProgressBar
    }

    override fun run() {}
    override fun bindViewModel() {}
    override fun onEvent(disposables: CompositeDisposable) {
        // At progress 100 the bar is hidden; any other value shows it and sets its level.
        // contentView must be non-null when events are bound, or the !! throws.
        disposables.add(fragment.contentView!!.helper.c { progress: Int ->
            val visibility: Int = if (progress == 100) View.GONE else View.VISIBLE
            progressBar?.setVisibility(visibility)
            progressBar?.setProgress(progress)
        })
    }
}
