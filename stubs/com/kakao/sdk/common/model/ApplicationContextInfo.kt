// Stand-in for the Kakao SDK v2 (sign-in; the SDK is not served): what the SDK knows of the app it runs in (app key, signing key hash, KA header).
package com.kakao.sdk.common.model

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.util.Base64
import java.security.MessageDigest
import java.util.Locale

class ApplicationContextInfo(context: Context, val appKey: String) {
    /** Base64 of the SHA-1 of the app's signing certificate ("" when the package manager gives none). */
    val signingKeyHash: String = keyHash(context)

    /** The KA header sent with each call: sdk, os, language, origin key hash, device, package and app version. */
    val kaHeader: String = "sdk/$SDK_VERSION os/android-${Build.VERSION.SDK_INT} " +
        "lang/${Locale.getDefault().language}-${Locale.getDefault().country} origin/$signingKeyHash " +
        "device/${Build.MODEL.replace(' ', '_')} android_pkg/${context.packageName} app_ver/${appVersion(context)}"

    companion object {
        const val SDK_VERSION = "standin"

        private fun keyHash(context: Context): String {
            val pm = context.packageManager
            val signatures = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                pm.getPackageInfo(context.packageName, PackageManager.GET_SIGNING_CERTIFICATES).signingInfo?.apkContentsSigners
            } else {
                @Suppress("DEPRECATION")
                pm.getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES).signatures
            }
            val signature = signatures?.firstOrNull() ?: return ""
            val digest = MessageDigest.getInstance("SHA").digest(signature.toByteArray())
            return Base64.encodeToString(digest, Base64.NO_WRAP)
        }

        private fun appVersion(context: Context): String =
            context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    }
}
