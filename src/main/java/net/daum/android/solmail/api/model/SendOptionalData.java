/*
 * Send options serialized by Gson; each new instance gives individually false, savingSent true and
 * signature false.
 */
package net.daum.android.solmail.api.model;

import com.google.gson.Gson;

public class SendOptionalData {
    private boolean individually = false;
    private boolean savingSent = true;
    private boolean signature = true;

    public SendOptionalData() {
        this.individually = false;
        this.savingSent = true;
        this.signature = false;
    }

    public String toString() {
        return new Gson().toJson(this);
    }
}
