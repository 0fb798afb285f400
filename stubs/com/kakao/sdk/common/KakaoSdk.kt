// Stand-in for the Kakao SDK v2 (sign-in; the SDK is not served): its process-wide settings, kept as the app gives them.
package com.kakao.sdk.common

import android.content.Context
import com.kakao.sdk.common.model.ApplicationContextInfo
import com.kakao.sdk.common.model.ApprovalType
import com.kakao.sdk.common.model.ServerHosts

object KakaoSdk {
    lateinit var appKey: String
        private set
    var hosts: ServerHosts = ServerHosts()
        private set
    var approvalType: ApprovalType = ApprovalType()
        private set
    lateinit var applicationContextInfo: ApplicationContextInfo
        private set

    @JvmStatic
    fun init(context: Context, appKey: String, hosts: ServerHosts = ServerHosts(), approvalType: ApprovalType = ApprovalType()) {
        this.appKey = appKey
        this.hosts = hosts
        this.approvalType = approvalType
        this.applicationContextInfo = ApplicationContextInfo(context, appKey)
    }
}
