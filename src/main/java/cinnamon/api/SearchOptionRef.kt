/*
 * Maps a mode to a search-option request on the given client: mode 0 builds getSearchOption and
 * any other mode builds getSearchOption2. The inner and outer when both test mode, so both outer
 * branches resolve the same way. The Call is returned without being executed.
 */
package cinnamon.api

import net.daum.android.mail.command.cinnamon.model.settings.SearchOption
import retrofit2.Call

internal class SearchOptionRef(
    private val api: CinnamonApi,
    private val mode: Int
) : (Map<String, String>) -> Call<SearchOption> {
    override fun invoke(headers: Map<String, String>): Call<SearchOption> {
        return when (mode) {
            0 -> when (mode) {
                0 -> api.getSearchOption(headers)
                else -> api.getSearchOption2(headers)
            }
            else -> when (mode) {
                0 -> api.getSearchOption(headers)
                else -> api.getSearchOption2(headers)
            }
        }
    }
}
