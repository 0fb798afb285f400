/*
 * Works out whether integrated accounts are supported by comparing this app's signature hash with
 * an expected value and by checking the installed portal app's version. The expected value is
 * decoded once, when the object loads, from hex to bytes and then from Base64 to text.
 * getAppStatus reads package data afresh on each call, and both account checkers rely on its
 * result.
 */
package app.account2

import android.content.pm.PackageManager
import android.os.Build
import android.util.Base64
import codec.HexUtils
import mail.login.MailLoginSdk
import util.MailUtils

object PortalAppStatus {

    val expectedSignature: String

    init {
        String(Base64.decode(HexUtils.hexToBytes("626B68726431427A4C30355852324A4F536C6455636B35475547644D634339324D455A4A50510A"), Base64.NO_PADDING))
        expectedSignature = String(Base64.decode(HexUtils.hexToBytes("555730335A5446694C325649636A453064544D786245644D623070594F4739534E55354650510A"), Base64.NO_PADDING))
    }

    /////////////////////////////////////////////////////////////////////
    // Methods

    // Integrated accounts need a matching app signature and version 363 or newer of the portal app.
    fun getAppStatus(): IntegratedAccountSupport {
        return try {
            when {
                // Any hash not equal to expectedSignature gives NOT_AVAILABLE before the version
                // is looked up.
                expectedSignature != MailUtils.getAppSignatureHash(
                    MailLoginSdk.context.packageManager,
                    MailLoginSdk.context.packageName
                ) -> IntegratedAccountSupport.NOT_AVAILABLE
                // Null package info reads as version 0, so an absent portal app fails here too.
                // For example, version 362 fails and 363 passes.
                getInstalledVersion(MailLoginSdk.context.packageManager, "net.daum.android.daum") < 363L -> IntegratedAccountSupport.NOT_AVAILABLE
                else -> IntegratedAccountSupport.SUPPORT_INTEGRATED_ACCOUNT
            }
        } catch (ignored: Throwable) {
            // Catching Throwable means any failure reading the context or package data reports
            // NOT_AVAILABLE instead of reaching callers.
            IntegratedAccountSupport.NOT_AVAILABLE
        }
    }

    @Suppress("DEPRECATION")
    private fun getInstalledVersion(packageManager: PackageManager?, packageName: String): Long {
        if (packageManager == null) return 0L
        // Before API 28 only the int versionCode exists, which is widened to Long; from API 28 on,
        // longVersionCode is read, so 363 compares the same either way.
        return if (Build.VERSION.SDK_INT < 28) {
            MailUtils.getPackageInfoCompat(packageManager, packageName, 0)?.versionCode?.toLong() ?: 0L
        } else {
            MailUtils.getPackageInfoCompat(packageManager, packageName, 0)?.longVersionCode ?: 0L
        }
    }
}
