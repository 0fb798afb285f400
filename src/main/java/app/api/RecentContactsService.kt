/*
 * Declares Retrofit endpoints to list, add and delete recent contacts. Each takes headers from the
 * caller and returns a Call that has not yet run.
 */
package app.api

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.Call
import net.daum.android.mail.backend.model.contacts.recent.RecentContactsPostModel
import net.daum.android.mail.backend.model.contacts.recent.RecentContactsResponseModel

interface RecentContactsService {
    @GET("v1/address-book/recent-contacts")
    fun getRecentContacts(@HeaderMap headers: Map<String, String>): Call<List<RecentContactsResponseModel>>

    /**
     * Sends a list of entries in one request and gets a list of response models back.
     */
    @POST("v1/address-book/recent-contacts")
    fun postRecentContacts(
        @HeaderMap headers: Map<String, String>,
        @Body body: List<RecentContactsPostModel>
    ): Call<List<RecentContactsResponseModel>>

    /**
     * addressId fills the {addressId} path segment, and the response body maps to Unit.
     */
    @DELETE("v1/address-book/recent-contacts/{addressId}")
    fun deleteRecentContact(
        @HeaderMap headers: Map<String, String>,
        @Path("addressId") addressId: Long
    ): Call<Unit>
}
