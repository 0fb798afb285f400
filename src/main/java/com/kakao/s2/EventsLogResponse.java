/*
 * Parses a JSON response from an events-log API call and keeps the "count" field of its body as
 * the success count. CONVERTER builds instances from a raw response string. The deprecated
 * constructor takes ResponseData and delegates to the string constructor.
 */
package com.kakao.s2;

import com.kakao.network.response.ApiResponseStatusError;
import com.kakao.network.response.JSONObjectResponse;
import com.kakao.network.response.ResponseBody;
import com.kakao.network.response.ResponseData;
import com.kakao.network.response.ResponseStringConverter;

public class EventsLogResponse extends JSONObjectResponse {
    /**
     * EventsLogResponse 만들기 위한 Converter
     */
    public static final ResponseStringConverter<EventsLogResponse> CONVERTER = new ResponseStringConverter<EventsLogResponse>() {
        @Override
        public final EventsLogResponse convert(String responseBody) throws ResponseBody.ResponseBodyException {
            return new EventsLogResponse(responseBody);
        }
    };
    private int successCount = 0;

    EventsLogResponse(String resultString) throws ApiResponseStatusError, ResponseBody.ResponseBodyException {
        super(resultString);
        // Read once during construction, so getSuccessCount returns a fixed value afterward. The 0
        // initializer is overwritten before the object is available to any caller.
        successCount = getBody().getInt("count");
    }

    @Deprecated
    EventsLogResponse(final ResponseData responseData) throws ResponseBody.ResponseBodyException, ApiResponseStatusError {
        this(responseData.getStringData());
    }

    public int getSuccessCount() {
        return successCount;
    }
}
