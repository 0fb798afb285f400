/*
 * Shows the read screen's loading-failure state. Construction takes the failure wrapper, message
 * text and reload button from the fragment binding, and bindViewModel makes the reload button load
 * the mail again. onEvent subscribes a handler to the view model's events, using the same
 * error-to-EVENT_NONE mapping, handler filter and main-thread delivery as the content view.
 */
package net.daum.android.mail.read.view

import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.mail.loader.ActionConsumer
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.internal.functions.Functions
import app.read.listener.ReadAttachmentFunction
import app.read.listener.ReadErrorEventHandler
import net.daum.android.mail.common.base.arch.mvvm.BaseView
import app.read2.EventType
import app.read2.ReadEvent
import io.reactivex.disposables.Disposable
import io.reactivex.internal.observers.LambdaObserver
import mail.read.ReadFragment
import mail.read.ReadViewModel
import io.reactivex.android.schedulers.AndroidSchedulers

class ReadErrorView(
    override val fragment: ReadFragment,
    val viewModel: ReadViewModel
) : BaseView(fragment) {

    val readContentLayer: RelativeLayout
    val endDivider: View
    
    val readLoadingFailWrap: LinearLayout
    val readLoadingFailMessage: TextView
    val reloadButton: LinearLayout

    override fun onViewCreated() {}

    override fun bindViewModel() {
        // The reload button loads the mail again from the server.
        reloadButton.setOnClickListener { fragment.loadMail(true) }
    }

    /**
     * The subscription is added to the passed composite so its owner can end it. A handler
     * exception goes to the default RxJava error consumer.
     */
    override fun onEvent(disposables: CompositeDisposable) {
        val observable = viewModel.eventSubject
            .onErrorReturn { ReadEvent(EventType.EVENT_NONE) }
            .filter { ReadErrorEventHandler(this, 0).invoke(it) as Boolean }
            .observeOn(AndroidSchedulers.mainThread())

        val subscribe = LambdaObserver<ReadEvent>(
            { ReadErrorEventHandler(this, 1).invoke(it) },
            Functions.ERROR_CONSUMER,
            Functions.EMPTY_ACTION,
            Functions.emptyConsumer<Disposable>()
        )
        observable.subscribe(subscribe)
            
        disposables.add(subscribe)
    }

    /**
     * Each cast throws at construction if the failure group's element has another type.
     */
    init {
        this.readContentLayer = fragment.binding.readContentLayer
        this.endDivider = fragment.binding.endDivider
        
        val errorGroup = fragment.binding.readLoadingFailGroup
        this.readLoadingFailWrap = errorGroup.rootView as LinearLayout
        this.readLoadingFailMessage = errorGroup.readLoadingFailMessage as TextView
        this.reloadButton = errorGroup.btnReadReload as LinearLayout
    }
}
