/*
 * Formats a loaded page as page:<item count>/null/<nextKey>, e.g. page:20/null/3.
 */
package app.mail.ui2

import androidx.paging.PagingSource

object PageInfoFormatter : Function1<PagingSource.LoadResult.Page<*, *>, String> {

    override fun invoke(pageResult: PagingSource.LoadResult.Page<*, *>): String {
        return "page:" + pageResult.data.size + "/null/" + pageResult.nextKey
    }
}
