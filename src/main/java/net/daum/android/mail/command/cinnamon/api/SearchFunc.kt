package net.daum.android.mail.command.cinnamon.api

import retrofit2.Call

internal class SearchFunc(private val receiver: ICinnamonInterface) : (Map<String, String>, Int, Int, String, String, String) -> Call<net.daum.android.mail.command.cinnamon.model.mail.SearchResponse> {
    /**
     * All six arguments go to receiver.search unchanged and in order, and the returned Call is not
     * executed here.
     */
    override fun invoke(params: Map<String, String>, category: Int, size: Int, folderId: String, startSearchKey: String, endSearchKey: String): Call<net.daum.android.mail.command.cinnamon.model.mail.SearchResponse> = receiver.search(params, category, size, folderId, startSearchKey, endSearchKey)
}
