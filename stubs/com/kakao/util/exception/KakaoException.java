// Stand-in for the Kakao SDK v1 (sign-in; the SDK is not served): the error a failed session open gives.
package com.kakao.util.exception;

public class KakaoException extends RuntimeException {
    public KakaoException(String message) {
        super(message);
    }
}
