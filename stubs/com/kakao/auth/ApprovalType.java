// Stand-in for the Kakao SDK v1 (sign-in; the SDK is not served): the approval type of the app.
package com.kakao.auth;

public enum ApprovalType {
    PROJECT
}
