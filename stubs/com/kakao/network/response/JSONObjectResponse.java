// Stand-in for the Kakao SDK v1 network layer (the SDK is not served): an answer whose body is a JSON object.
package com.kakao.network.response;

public class JSONObjectResponse {
    private final ResponseBody body;

    public JSONObjectResponse(String resultString) throws ResponseBody.ResponseBodyException {
        body = new ResponseBody(resultString);
    }

    public ResponseBody getBody() {
        return body;
    }
}
