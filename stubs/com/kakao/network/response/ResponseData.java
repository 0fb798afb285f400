// Stand-in for the Kakao SDK v1 network layer (the SDK is not served): the raw data of an answer.
package com.kakao.network.response;

public class ResponseData {
    private final String stringData;

    public ResponseData(String stringData) {
        this.stringData = stringData;
    }

    public String getStringData() {
        return stringData;
    }
}
