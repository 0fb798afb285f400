// Stand-in for the Kakao SDK v1 network layer (the SDK is not served): an answer whose body says the call failed.
package com.kakao.network.response;

public class ApiResponseStatusError extends RuntimeException {
    public ApiResponseStatusError(String message) {
        super(message);
    }
}
