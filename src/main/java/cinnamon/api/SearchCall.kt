/*
 * Builds, without executing, the search Call that GrepSearchCall passes to executeCancellable,
 * with headers from the account and mailPath. A detail search sends the keyword only in the fields
 * whose option hasOption reports and leaves the others null. Any other search sends the keyword to
 * search, along with a field string that toSearchFieldParameterString makes from the option.
 */
package cinnamon.api

import android.text.TextUtils
import retrofit2.Call
import net.daum.android.mail.command.cinnamon.model.mail.SearchResponse
import net.daum.android.mail.legacy.model.Account
import net.daum.android.mail.search.model.SearchOptionModel

class SearchCall(
    private val searchOption: SearchOptionModel,
    private val account: Account,
    private val mailPath: String,
    private val keyword: String,
    private val start: String
) : () -> Call<SearchResponse> {

    override fun invoke(): Call<SearchResponse> {
        return when (searchOption.isDetailSearch()) {
            true -> CinnamonClient.longApiFor(account).searchDetail(
                CinnamonClient.headersFor(account, mailPath),
                searchOption.searchFolderId,
                if (searchOption.hasOption(1)) keyword else null,
                if (searchOption.hasOption(2)) keyword else null,
                if (searchOption.hasOption(2)) keyword else null,
                if (searchOption.hasOption(4)) keyword else null,
                if (searchOption.hasOption(8)) keyword else null,
                if (searchOption.hasOption(16)) keyword else null,
                if (TextUtils.isEmpty(start)) null else start
            )

            else -> CinnamonClient.longApiFor(account).search(
                CinnamonClient.headersFor(account, mailPath),
                keyword,
                SearchOptionModel.toSearchFieldParameterString(searchOption.option),
                if (TextUtils.isEmpty(start)) null else start
            )
        }
    }
}
