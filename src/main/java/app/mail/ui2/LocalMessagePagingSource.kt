package app.mail.ui2

import android.util.Log
import android.content.Context
import app.folder.AppUtils
import androidx.paging.PagingSource
import androidx.paging.PagingState
import app.ui.Logger2
import net.daum.android.mail.legacy.model.Account

class LocalMessagePagingSource(
    val context: Context,
    val account: Account,
    val fromEmail: String
) : PagingSource<Int, Any>() {

    /**
     * There is never a prevKey. The next page exists only if a probe read past this page returns
     * rows.
     */
    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, Any> {

        // Start at page 0 if undefined.
        val pageIndex = params.key ?: 0
        val loadSize = params.loadSize


        // load data
        val result = AppUtils.getFromViewMessages(context, account, fromEmail, pageIndex * loadSize, loadSize)
        // The probe starts at (pageIndex + 1) * loadSize, so page 2 with loadSize 20 probes
        // from 60.
        val nextResult = AppUtils.getFromViewMessages(context, account, fromEmail, (pageIndex + 1) * loadSize, loadSize)

        Logger2.printLog(Log.INFO,"SMessageLocalPagingSource","[SMessageLocalPagingSource] fromEmail load size pageIndex:"+pageIndex+" loadSize:"+loadSize+" result this : "+result.size+", next : "+nextResult.size)

        // find nextKey
        val nextKey = if (nextResult.isEmpty()) null else pageIndex + 1

        // The two Int.MIN_VALUE values are logged below as itemsAfter and itemsBefore.
        // Every row read is a message item, never null.
        @Suppress("UNCHECKED_CAST")
        val pageResult = LoadResult.Page<Int, Any>(
            result as List<Any>,
            null,
            nextKey,
            Int.MIN_VALUE,
            Int.MIN_VALUE
        )

        Logger2.printLog(Log.VERBOSE,"SMessageLocalPagingSource","[SMessageLocalPagingSource] pageInfo load key:"+params.key+" loadSize:"+loadSize
        +" nextKey=" +nextKey+(" prevKey=null")+(" pageList=") + result.size
                + " nextListSize=" + (nextResult.size)
                + " itemsAfter=-2147483648 itemsBefore=-2147483648 ")

        return pageResult
    }

    /**
     * A refresh reloads the page holding the anchor position; pages only know their nextKey.
     */
    override fun getRefreshKey(state: PagingState<Int, Any>): Int? {
        val anchorPosition = state.anchorPosition ?: return null
        return state.closestPageToPosition(anchorPosition)?.let { page ->
            page.nextKey?.minus(1) ?: state.pages.getOrNull(state.pages.indexOf(page) - 1)?.nextKey
        }
    }
}
