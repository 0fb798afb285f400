// Stand-in for the Kakao SDK v2 (sign-in; the SDK is not served): the approval type of a project app.
package com.kakao.sdk.partner.model

import com.kakao.sdk.common.model.ApprovalType

class ProjectApprovalType : ApprovalType("project")
