/*
 * Serves two unrelated suspend behaviours, selected by constructor. The second constructor sets
 * params and loader for the generation-building invoke, which dereferences loader with !!, while
 * only the first sets the mapper the error-handling invoke needs. Building a generation picks a
 * saved PageState, derives its starting key from the anchor page, cancels the prior jobs, then
 * packs a new snapshot, the state and a fresh job into a LoadResult. Handling an error either
 * emits a mapped value or throws.
 */
package app.paging

import android.util.Log
import app.debug.LogSettings
import app.format.ListFormatter
import app.log.LogWriter
import app.mail.ui2.PageInfoFormatter
import app.text.StringUtils
import app.ui.model.ApiException
import app.util.MailUtils
import app.util3.PagingCollector
import app.util3.PagingFlow
import javax.mail.LockedException
import javax.mail.MessagingException
import kotlin.collections.Reporter
import net.daum.android.mail.legacy.model.Account

class PageLoadLambda {

    private val mapper: ((Throwable) -> Any?)?
    private val wrapLocked: Boolean
    private val account: Account?
    private val params: LoadParams?
    private val loader: PageLoader?

    constructor(mapper: (Throwable) -> Any?, wrapLocked: Boolean, account: Account?) {
        this.mapper = mapper
        this.wrapLocked = wrapLocked
        this.account = account
        this.params = null
        this.loader = null
    }

    constructor(params: LoadParams?, loader: PageLoader) {
        this.mapper = null
        this.wrapLocked = false
        this.account = null
        this.params = params
        this.loader = loader
    }

    // Builds the next generation from the previous one, carrying over its state and refresh key.
    suspend fun invoke(result: LoadResult?, isRefresh: Boolean): LoadResult {
        val loader = loader!!
        if (isRefresh) {
            // On refresh, any params have their state set to REQUESTED before the new source is
            // created.
            if (params != null) {
                (params as DefaultLoadParams).state.update(RefreshState.REQUESTED)
            }
        }
        val source = loader.newSource(result?.snapshot?.source)
        var state: PageState? = result?.snapshot?.currentState()
        // Prefers the live snapshot state, but takes result.state when the live one is null or has
        // no pages and the saved one has pages.
        if (state?.pages.isNullOrEmpty() && result != null) {
            val previous = result.state
            if (previous != null && !previous.pages.isNullOrEmpty()) {
                state = previous
            }
        }
        // This second fallback can override the first: a state without an anchor is replaced by
        // the saved state whenever that one has an anchor.
        if (state?.anchorPosition == null) {
            val previous = result?.state
            if (previous?.anchorPosition != null) {
                state = previous
            }
        }
        // With no state, paging starts from the loader's initial key; otherwise the key comes from
        // the anchor and may be null.
        val initialKey: Any? = if (state == null) {
            loader.initialKey
        } else {
            val anchorPosition = state.anchorPosition
            var refreshKey: Int? = null
            if (anchorPosition != null) {
                state.pageAt(anchorPosition)
                // The refresh key is the anchor page's Int key minus one, so key 5 gives 4; it
                // stays null when there is no page at the anchor or its key is null.
                refreshKey = (state.pageAt(anchorPosition)?.key as Int?)?.let { it - 1 }
                if (refreshKey != null) {
                    val pages = ListFormatter.format(state.pages, PageInfoFormatter.DEFAULT)
                    Reporter.log(
                        StringBuilder("[SMessageLocalPagingSource] getRefreshKey anchorPosition:")
                            .append(anchorPosition).append(" refreshKey:").append(refreshKey).append(" page(p):"),
                        pages, 2, "SMessageLocalPagingSource"
                    )
                }
            }
            if (LogSettings.logger != null && Log.isLoggable("Paging", 3)) {
                LogWriter.write(3, "Refresh key $refreshKey returned from PagingSource $source")
            }
            refreshKey
        }
        // Both old jobs are cancelled before the new generation is built, so the previous
        // generation stops loading.
        result?.snapshot?.loadJob?.cancel(null)
        result?.job?.cancel(null)
        val config = loader.config
        val flow = loader.events.flow as PagingFlow
        val callback = LoaderCallback(loader, 0)
        val snapshot = PageSnapshot(initialKey, source, config, flow, params, state, callback)
        val job = MailUtils.createJob()
        return LoadResult(snapshot, state, job)
    }

    // Emits the mapped value for the error, or rethrows it as a mail or API error.
    suspend fun invoke(collector: PagingCollector, e: Throwable) {
        // A non-null mapped value is emitted instead of failing; null means the error is thrown
        // below.
        val value = mapper!!.invoke(e)
        if (value == null) {
            if (e is LockedException) {
                // Without wrapLocked the LockedException is rethrown as is; with it, it becomes a
                // 500 ApiException tagged with the account id, or -2 when there is no account.
                if (!wrapLocked) {
                    throw e
                }
                val error = ApiException(500, "refresh cookies locked by LoginLibrary", "", e)
                error.setAccountId(account?.id ?: -2L)
                throw error
            }
            // Other errors become a MessagingException carrying the localized message, with the
            // cause attached only when it is an Exception; existing MessagingExceptions pass
            // through unchanged.
            if (e !is MessagingException) {
                val message = StringUtils.concat("cinnamon execute fail caused ", e.localizedMessage)
                throw MessagingException(message, e as? Exception)
            }
            throw e
        }
        collector.emit(value)
    }
}
