/*
 * Shows or hides the folder-list progress bar from the view model's event stream. Nothing is bound
 * up front, so visibility changes only when a non-null event arrives on the main thread, and the
 * subscription is handed to the caller's disposables.
 */
package net.daum.android.mail.sidemenu.view

import android.view.View
import android.widget.ProgressBar
import net.daum.android.mail.R
import net.daum.android.mail.common.base.arch.mvvm.BaseView
import app.mail.SideMenuFragment
import app.mail.SideMenuViewModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.internal.functions.Functions
import io.reactivex.internal.observers.LambdaObserver
import io.reactivex.disposables.Disposable

class ProgressView(override val fragment: SideMenuFragment, private val viewModel: SideMenuViewModel) : BaseView(fragment) {

    val progressBar = fragment.requireView().findViewById<ProgressBar>(R.id.folder_list_progress)

    override fun bindViewModel() {

    }

    override fun onEvent(disposables: CompositeDisposable) {
        val observable = viewModel.eventSubject.filter { it != null }.map { it }
                .observeOn(AndroidSchedulers.mainThread())
        // Only a Boolean true shows the bar. A false value, or any other non-null value, hides it.
        val observer = LambdaObserver({ event: Any -> progressBar.visibility = if (event == true) View.VISIBLE else View.GONE }, Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer<Disposable>())
        observable.subscribe(observer)
        disposables.add(observer)
    }

    override fun onRelease() {
    }
}
