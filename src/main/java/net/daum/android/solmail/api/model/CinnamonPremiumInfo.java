/*
 * isEnable returns false unless the enable value was read as true.
 */
package net.daum.android.solmail.api.model;

import com.google.gson.annotations.SerializedName;

public class CinnamonPremiumInfo {
    @SerializedName("enable")
    private boolean enable;

    public boolean isEnable() {
        return enable;
    }



}
