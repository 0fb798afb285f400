package json

import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder

/**
 * The Gson of the Kakao API calls (app.network.NetworkClient): the API's JSON names are the
 * fields' names in lower case with underscores (expires_in for expiresIn).
 */
object ChoiceCallback {
    @JvmField
    val gson: Gson = GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create()
}
