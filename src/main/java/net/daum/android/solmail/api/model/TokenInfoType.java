/*
 * Pair of a device id and a token, set in the constructor and only read afterwards.
 */
package net.daum.android.solmail.api.model;

public class TokenInfoType {

    private String deviceid;
    private String token;

    public TokenInfoType(String deviceid, String token) {
        this.deviceid = deviceid;
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public String getDeviceid() {
        return deviceid;
    }

}
