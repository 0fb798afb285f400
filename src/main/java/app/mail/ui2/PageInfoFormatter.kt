package app.mail.ui2

import app.paging.PageResult

object PageInfoFormatter : Function1<PageResult<*, *>, String> {

    /**
     * The middle field is always "null". For example, 20 items with nextKey 3 give
     * "page:20/null/3".
     */
    override fun invoke(pageResult: PageResult<*, *>): String {
        return "page:" + pageResult.data.size + "/null/" + pageResult.nextKey
    }
}
