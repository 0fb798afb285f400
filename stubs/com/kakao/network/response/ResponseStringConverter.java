// Stand-in for the Kakao SDK v1 network layer (the SDK is not served): turns an answer's text into its model.
package com.kakao.network.response;

public interface ResponseStringConverter<T> {
    T convert(String responseBody) throws ResponseBody.ResponseBodyException;
}
