// Stand-in for the Kakao SDK v2 (sign-in; the SDK is not served): the host names its calls go to. A run points them at this machine through the app's settings.
package com.kakao.sdk.common.model

open class ServerHosts(val api: String = "localhost", val kauth: String = "localhost")
