/*
 * Address book entry whose getters trim the name and derive the jaso value from it.
 */
package net.daum.android.solmail.api.model;

import android.text.TextUtils;

import net.daum.android.solmail.util.SStringUtils;

public class CinnamonAddressbookItem {
    private long id;
    private String name;
    private String email;
    private String jaso;

    public long getId() {
        return id;
    }

    public String getName() {
        if (null != name) {
            return name.trim();
        }
        return name;
    }

    public String getEmail() {
        return email;
    }

    /**
     * An empty jaso is computed from the trimmed name and stored back, so later calls reuse it;
     * the result is trimmed before it is returned.
     */
    public String getJaso() {
        if (TextUtils.isEmpty(jaso)) {
            jaso = SStringUtils.jaso(getName());
        }
        if (!TextUtils.isEmpty(jaso)) {
            jaso = jaso.trim();
        }
        return jaso;
    }
}
