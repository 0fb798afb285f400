// Stand-in for the Kakao SDK v1 network layer (the SDK is not served): a JSON answer body.
package com.kakao.network.response;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseBody {
    private final JSONObject json;

    public ResponseBody(String body) throws ResponseBodyException {
        try {
            json = new JSONObject(body);
        } catch (JSONException e) {
            throw new ResponseBodyException(e);
        }
    }

    public int getInt(String key) throws ResponseBodyException {
        try {
            return json.getInt(key);
        } catch (JSONException e) {
            throw new ResponseBodyException(e);
        }
    }

    public static class ResponseBodyException extends Exception {
        public ResponseBodyException(Throwable cause) {
            super(cause);
        }
    }
}
