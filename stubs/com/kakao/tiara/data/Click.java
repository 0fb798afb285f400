// Stand-in for the Tiara analytics SDK's click record (the SDK is not served); nothing is sent.
package com.kakao.tiara.data;

public class Click {
}
