/*
 * Generic response wrapper holding a numeric code, a description and a typed payload. toString
 * renders the payload as JSON through Gson.
 */
package net.daum.android.solmail.api;

import com.google.gson.Gson;

public class Result<T> {

    private int retcode;
    private String retdesc;
    private T data;

    /**
     * Leaves retcode at 0 and both retdesc and data null.
     */
    public Result() {

    }

    public Result(int retcode, String retdesc, T data) {
        this.retcode = retcode;
        this.retdesc = retdesc;
        this.data = data;
    }

    public String getDesc() {
        return retdesc;
    }

    public int getCode() {
        return retcode;
    }

    public T getData() {
        return data;
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("retcode=" + retcode);
        buffer.append(", retdesc=" + retdesc);
        // A null payload is written as the text null.
        buffer.append(", data=" + new Gson().toJson(getData()));

        return buffer.toString();
    }
}
