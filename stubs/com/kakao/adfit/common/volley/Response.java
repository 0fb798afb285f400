// Stand-in for the response type of the Volley copy inside Kakao AdFit (the ad SDK is not served): its listener interfaces.
package com.kakao.adfit.common.volley;

public class Response<T> {
    public interface Listener<T> {
        void onResponse(T response);
    }

    public interface ErrorListener {
        void onErrorResponse(VolleyError error);
    }
}
