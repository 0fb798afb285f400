package net.daum.android.mail.read.view

import android.view.View
import android.widget.ProgressBar
import app.download4.ActionLambda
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
        // The web view's load events drive the bar (ActionLambda kind 3): loading shows it at the
        // web view's progress, finishing hides it.
        // contentView must be non-null when events are bound, or the !! throws.
        disposables.add(fragment.contentView!!.helper.observeEvent(ActionLambda(this, 3)))
    }
}
