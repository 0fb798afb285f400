package app.mail.ui2

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.cachedIn
import androidx.paging.compose.LazyPagingItems
import app.folder.RxHelper
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.coroutines.flow.Flow
import net.daum.android.mail.command.cinnamon.api.CinnamonAPI
import net.daum.android.mail.legacy.model.Account
import net.daum.android.mail.legacy.model.SMessage

/**
 * The sender screen's view model. Stays null until a session is attached. Refreshes via
 * ActionRunnable type 0 are ignored until then.
 */
class PagingViewModel(application: Application) : AndroidViewModel(application) {
    /** The paged messages the screen draws (collected from [pagingFlow]). */
    var session: LazyPagingItems<SMessage>? = null

    private var flow: Flow<PagingData<SMessage>>? = null

    /**
     * The sender's messages in the account, page by page (LocalMessagePagingSource), built on the
     * first call and kept in the view model's scope, so recompositions share one stream. A page is
     * 20 rows, the first one too (the source counts its offsets in whole pages).
     */
    @Suppress("UNCHECKED_CAST")
    fun pagingFlow(account: Account, fromEmail: String): Flow<PagingData<SMessage>> =
        flow ?: (Pager(PagingConfig(pageSize = 20, initialLoadSize = 20)) {
            LocalMessagePagingSource(getApplication(), account, fromEmail)
        }.flow.cachedIn(viewModelScope) as Flow<PagingData<SMessage>>).also { flow = it }

    /**
     * Whether the account's deny list holds the address (case ignored), read on the mail pool with
     * the result on the main thread.
     */
    fun checkIsBlocked(account: Account, email: String): Single<Boolean> =
        Single.fromCallable { CinnamonAPI.Address.blockList(account).any { it.equals(email, true) } }
            .compose(RxHelper.fromMailPoolScheduler<Boolean>())
            .observeOn(AndroidSchedulers.mainThread())
}
