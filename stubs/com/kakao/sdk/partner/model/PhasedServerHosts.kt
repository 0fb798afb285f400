// Stand-in for the Kakao SDK v2 (sign-in; the SDK is not served): the hosts of one server phase; every phase is this machine here.
package com.kakao.sdk.partner.model

import com.kakao.sdk.common.model.ServerHosts

class PhasedServerHosts(val phase: KakaoPhase) : ServerHosts()
