// Stand-in for the Kakao SDK v2 (sign-in; the SDK is not served): its user client. No sign-in
// service is rebuilt here: the Kakao account sign-in asks for an id and a password in a plain
// dialog and signs in at the login server that the app's customLoginHost setting names
// (POST https://<host>/stub/login, the login server stand-in mailapi.LoginServer), whose tokens it
// hands back; a refused sign-in ends in an AuthError, a closed dialog in a ClientError (Cancelled).
package com.kakao.sdk.user

import android.app.AlertDialog
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.InputType
import android.widget.EditText
import android.widget.LinearLayout
import app.preference.PreferenceUtils
import com.kakao.sdk.auth.model.OAuthToken
import com.kakao.sdk.auth.model.Prompt
import com.kakao.sdk.common.model.AuthError
import com.kakao.sdk.common.model.AuthErrorCause
import com.kakao.sdk.common.model.ClientError
import com.kakao.sdk.common.model.ClientErrorCause
import java.util.Date
import kotlin.concurrent.thread
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

class UserApiClient {

    fun loginWithKakaoAccount(
        context: Context,
        prompts: List<Prompt>? = null,
        loginHint: String? = null,
        callback: (token: OAuthToken?, error: Throwable?) -> Unit
    ) {
        val id = EditText(context).apply {
            hint = "ID"
            setText(loginHint.orEmpty())
        }
        val password = EditText(context).apply {
            hint = "Password"
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        }
        val form = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(id)
            addView(password)
        }
        // Read as the app reads its settings (which moves them out of the plain preferences file).
        val host = PreferenceUtils.getString(context, "default", "customLoginHost", "")
        AlertDialog.Builder(context)
            .setTitle("Kakao Account")
            .setView(form)
            .setPositiveButton("Log in") { _, _ ->
                val main = Handler(Looper.getMainLooper())
                val userId = id.text.toString()
                val secret = password.text.toString()
                thread(name = "kakao-sign-in") {
                    val (token, error) = signIn(host, userId, secret)
                    main.post { callback(token, error) }
                }
            }
            .setNegativeButton("Cancel") { _, _ -> callback(null, ClientError(ClientErrorCause.Cancelled)) }
            .setOnCancelListener { callback(null, ClientError(ClientErrorCause.Cancelled)) }
            .show()
    }

    private fun signIn(host: String, id: String, password: String): Pair<OAuthToken?, Throwable?> = try {
        val body = FormBody.Builder().add("id", id).add("password", password).build()
        OkHttpClient().newCall(Request.Builder().url("https://$host/stub/login").post(body).build()).execute().use { response ->
            val json = JSONObject(response.body?.string().orEmpty().ifEmpty { "{}" })
            if (!response.isSuccessful) {
                Pair(null, AuthError(response.code, AuthErrorCause.InvalidGrant, json.optString("error_description")))
            } else {
                val now = System.currentTimeMillis()
                Pair(OAuthToken(json.getString("access_token"), Date(now + json.getLong("expires_in") * 1000),
                    json.getString("refresh_token"), Date(now + json.getLong("refresh_token_expires_in") * 1000)), null)
            }
        }
    } catch (e: Exception) {
        Pair(null, ClientError(ClientErrorCause.Unknown, e.toString()))
    }

    companion object {
        @JvmStatic
        val instance: UserApiClient by lazy { UserApiClient() }
    }
}
