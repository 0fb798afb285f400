/*
 * Sender identity with id, name, email, type and a default-sender flag, mapped from JSON keys of
 * the same names.
 */
package net.daum.android.solmail.api.model;

import com.google.gson.annotations.SerializedName;

public class CinnamonSenderItem {
    public static final String DAUM_SMARTWORK_TYPE = "KAIROS";
    public static final String DAUM_DAUM_TYPE = "DAUM";

    @SerializedName("id")
    private long id;

    @SerializedName("name")
    private String name;

    @SerializedName("email")
    private String email;

    @SerializedName("type")
    private String type;

    /**
     * Stays false unless the JSON sets it or setDefaultFrom is called.
     */
    @SerializedName("defaultFrom")
    private boolean defaultFrom = false;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        // A missing email reads as an empty string, so callers always get a non-null value.
        if (email == null) {
            return "";
        }
        return this.email;
    }

    public String getType() {
        return type;
    }

    public boolean isDefaultFrom() {
        return defaultFrom;
    }

    public void setDefaultFrom(boolean defaultFrom) {
        this.defaultFrom = defaultFrom;
    }

}
