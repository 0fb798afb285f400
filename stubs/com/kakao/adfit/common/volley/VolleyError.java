// Stand-in for the request error of the Volley copy inside Kakao AdFit (the ad SDK is not served): a plain exception.
package com.kakao.adfit.common.volley;

public class VolleyError extends Exception {
    public VolleyError() {
    }

    public VolleyError(String message) {
        super(message);
    }

    public VolleyError(Throwable cause) {
        super(cause);
    }

    public VolleyError(String message, Throwable cause) {
        super(message, cause);
    }
}
