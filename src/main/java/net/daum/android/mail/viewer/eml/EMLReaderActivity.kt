/*
 * Shows an eml file on its own screen. onCreate inflates the layout, gets an EmlViewerPresenter
 * for this activity and passes the activity and presenter to a header view and a content view.
 * onStart shows the loading dialog and starts a parse chain on the mail thread pool. Success goes
 * to a consumer built around the presenter, and errors go to one built around the activity. onStop
 * disposes that chain, so every return to the foreground parses the source again.
 */
package net.daum.android.mail.viewer.eml

import android.os.Bundle
import app.base.BaseAppCompatActivity
import app.download4.ActionLambda
import util.MailUtils
import app.eml.MessageParser
import app.executor.MailThreadPool
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import account.login.ConsumerAdapter
import mail.widget.LoadingDialog
import app.eml.EmlViewerPresenter
import app.mail.ui2.FromViewViewModelFactory
import androidx.lifecycle.ViewModelProvider
import net.daum.android.mail.R
import net.daum.android.mail.databinding.EmlReaderBinding
import net.daum.android.mail.viewer.eml.view.EMLContentView
import net.daum.android.mail.viewer.eml.view.MailContentHeaderView
import app.search.ui.ServiceLocator

class EMLReaderActivity : BaseAppCompatActivity() {
    private val viewModelFactory: FromViewViewModelFactory = FromViewViewModelFactory(this, 4)
    lateinit var viewModel: EmlViewerPresenter
    lateinit var binding: EmlReaderBinding
    /**
     * Holds the running parse subscription; it is null before the first onStart and after each
     * onStop.
     */
    private var parseDisposable: Disposable? = null

    override val preferredStatusBarColor: Int
        get() = ServiceLocator.get().getColor(this, headerBackground)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = EmlReaderBinding.inflate(layoutInflater)
        setBindingContent(binding)

        binding.titleHeaderLayer.titleText.text = getString(R.string.activity_title_eml_viewer)

        // ViewModelProvider hands back the same presenter for this owner while it lives, so both
        // views below share one instance.
        viewModel = ViewModelProvider(this, viewModelFactory).get(EmlViewerPresenter::class.java)

        // binding and viewModel must be assigned before these constructors run, because the header
        // view reads activity.binding in a field initializer and lateinit throws if it is unset.
        MailContentHeaderView(this, viewModel)
        EMLContentView(this, viewModel)
    }

    override fun onStart() {
        super.onStart()
        // This dialog is closed by EMLContentView when the page finishes, times out or reports
        // that progress has ended.
        LoadingDialog.show(this)

        // Reset the rendered content before parsing the eml again
        val source = viewModel.source
        source.html = ""
        // The eml stream is parsed into a MimeMessage, then rendered (MessageParser modes 0 and 1).
        val parsed = source.createSource().map { MessageParser(source, 0).invoke(it) }
        @Suppress("UNCHECKED_CAST")
        val rendered = parsed.flatMap { MessageParser(source, 1).invoke(it) as Single<Any> }
        val completed = rendered.doOnSuccess(ConsumerAdapter(13, ActionLambda(viewModel, 17)))
        val parsing = completed.doOnError(ConsumerAdapter(12, ActionLambda(this, 16)))
            .subscribeOn(Schedulers.from(MailThreadPool.pool))
        parseDisposable = MailUtils.subscribeSingleWithLog(parsing, "eml_parse")
    }

    override fun onStop() {
        // Disposing here stops a parse that is still in progress from calling its consumers after
        // the screen is stopped.
        parseDisposable?.dispose()
        parseDisposable = null
        super.onStop()
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
