package app.folder

import com.kakao.sdk.auth.model.AgtResponse

/**
 * The kinds of MultiCallback that only library code creates (retrofit's await callbacks, the
 * Kakao SDK's agt callback and Compose animation specs), moved here unchanged; nothing in the
 * program constructs them.
 */
class MultiCallbackInternals(
    val payload: Any?,
    val kind: Int,
) : retrofit2.Callback<Any?>, w.o_2 {
    /**
     * Builds one w.y_2 for each index 0 until n.b(), with n.a(index) as the third argument. For
     * example, n.b() = 3 gives three entries, and i(n) then indexes them.
     */
    constructor(f: Float, f2: Float, n: w.n_2) : this(
        (0 until n.b()).map { w.y_2(f, f2, n.a(it)) },
        0
    )

    /**
     * A single w.y_2 with 0.01f as the third argument; i(n) returns it for any n.
     */
    constructor(f: Float, f2: Float) : this(w.y_2(f, f2, 0.01f), 1)

    /**
     * With kind 2, i(n) returns this spec for every n.
     */
    constructor(spec: w.w_2) : this(spec, 2)

    /**
     * Kinds 0–2 hold a continuation and resume it with the throwable. Other kinds receive (null,
     * t), with the error in second position.
     */
    override fun onFailure(call: retrofit2.Call<Any?>, t: Throwable) {
        when (kind) {
            0, 1, 2 -> {
                val continuation = this.payload as kotlin.coroutines.Continuation<Any?>
                continuation.resumeWith(Result.failure(t))
            }
            else -> (this.payload as Function2<Any?, Any?, Any?>).invoke(null, t)
        }
    }

    /**
     * Kind 1 resumes with the body even when it is null. Kind 0 turns a null body into an error
     * naming the called method. Kind 2 resumes with the whole response without checking it. Other
     * kinds report through a two-argument function.
     */
    override fun onResponse(call: retrofit2.Call<Any?>, response: retrofit2.Response<Any?>) {
        if (kind != 1) {
            if (kind != 0) {
                if (kind != 2) {
                    // A body of any other type throws ClassCastException here, before the function
                    // is called.
                    val data = response.body() as AgtResponse?
                    if (data == null) {
                        val function = this.payload as Function2<Any?, Any?, Any?>
                        val error = retrofit2.HttpException(response)
                        function.invoke(null, error)
                    }
                    else {
                        (this.payload as Function2<Any?, Any?, Any?>).invoke(data.agt, null)
                    }
                }
                else {
                    (this.payload as kotlin.coroutines.Continuation<Any?>).resumeWith(Result.success(response))
                }
            }
            else {
                if (response.isSuccessful) {
                    val body = response.body()
                    if (body == null) {
                        // The method for the message comes from the request's Invocation tag.
                        // Without that tag this throws instead of resuming the continuation.
                        val invocation = call.request().tag(retrofit2.Invocation::class.java)
                            ?: throw KotlinNullPointerException()
                        val method = invocation.method()
                        val error = KotlinNullPointerException("Response from ${method.declaringClass.name}.${method.name} was null but response body type was declared as non-null")
                        (this.payload as kotlin.coroutines.Continuation<Any?>).resumeWith(Result.failure(error))
                    }
                    else {
                        (this.payload as kotlin.coroutines.Continuation<Any?>).resumeWith(Result.success(body))
                    }
                }
                else {
                    val continuation = this.payload as kotlin.coroutines.Continuation<Any?>
                    val error = retrofit2.HttpException(response)
                    continuation.resumeWith(Result.failure(error))
                }
            }
        }
        else {
            if (response.isSuccessful) {
                (this.payload as kotlin.coroutines.Continuation<Any?>).resumeWith(Result.success(response.body()))
            }
            else {
                val continuation = this.payload as kotlin.coroutines.Continuation<Any?>
                val error = retrofit2.HttpException(response)
                continuation.resumeWith(Result.failure(error))
            }
        }
    }

    /**
     * For kind 0, n must be below the n.b() used at construction. Kind 1 ignores n.
     */
    override fun i(n: Int): w.w_2 = when (kind) {
        0, 1 -> if (kind == 0) (this.payload as List<w.y_2>)[n] else this.payload as w.y_2
        else -> this.payload as w.w_2
    }

    /**
     * MultiCallback's sign-in listener kind 1, moved here unchanged: it relays a sign-in SDK
     * request's result to the request's own listener; only the SDK creates it.
     */
    fun onSuccess(resultInfo: auth.AuthResultInfo) {
        when (kind) {
            // When the request has no listener, the result is dropped.
            1 -> (this.payload as auth.AuthRequest).listener?.onSuccess(resultInfo)
            else -> {
            }
        }
    }

    fun onFailure(code: Int, errorMessage: String, loginId: String) {
        when (kind) {
            1 -> (this.payload as auth.AuthRequest).listener?.onFailure(code, errorMessage, loginId)
            else -> {
            }
        }
    }
}
