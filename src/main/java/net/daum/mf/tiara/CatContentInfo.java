/*
 * Describes one piece of content (id, source, channel, title and any extra key/value pairs) and
 * turns it into a URL query string with toParameterValue. Fields are set through the constructor,
 * setters and the extra methods, then read when the string is built. Extras accumulate across
 * calls.
 */
package net.daum.mf.tiara;

import android.text.TextUtils;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class CatContentInfo {
    private String contentId;
    private String channel;
    private String source;
    private String title;

    /**
     * Created lazily by putExtra or putExtras and null until one of them runs; toParameterValue
     * treats null like an empty map.
     */
    private Map<String, String> extras;

    public CatContentInfo(String contentId) {
        this.contentId = contentId;
    }

    public String getId() {
        return contentId;
    }

    public void setId(String value) {
        this.contentId = value;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String value) {
        this.source = value;
    }

    public String getCh() {
        return channel;
    }

    public void setCh(String value) {
        this.channel = value;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * c_id always comes first. c_source, c_ch and c_title follow only when non-empty, then extras
     * in HashMap iteration order. Values are UTF-8 form-encoded, so id "a b" with title "x" gives
     * "c_id=a+b&c_title=x".
     */
    public String toParameterValue() {
        StringBuilder query = new StringBuilder();

        try {
            query.append("c_id");
            query.append("=");
            query.append(URLEncoder.encode(contentId, "utf-8"));

            if (!TextUtils.isEmpty(source)) {
                query.append("&");
                query.append("c_source");
                query.append("=");
                query.append(URLEncoder.encode(source, "utf-8"));
            }

            if (!TextUtils.isEmpty(channel)) {
                query.append("&");
                query.append("c_ch");
                query.append("=");
                query.append(URLEncoder.encode(channel, "utf-8"));
            }

            if (!TextUtils.isEmpty(title)) {
                query.append("&");
                query.append("c_title");
                query.append("=");
                query.append(URLEncoder.encode(title, "utf-8"));
            }

            if (extras != null && !extras.isEmpty()) {
                for (Map.Entry<String, String> entry : extras.entrySet()) {
                    query.append("&");
                    // Extra keys are written as given; only their values pass through URLEncoder.
                    query.append(entry.getKey());
                    query.append("=");
                    query.append(URLEncoder.encode(entry.getValue(), "utf-8"));
                }
            }
        } catch (UnsupportedEncodingException e) {
            // On this exception the text appended so far is still returned.
            Log.e("CatContentInfo", null, e);
        }

        return query.toString();
    }

    public void putExtra(String key, String value) {
        if(null == extras) {
            extras = new HashMap<String, String>();
        }
        // A repeated key replaces the earlier value.
        extras.put(key, value);
    }

    public void putExtras(Map<String, String> extras) {
        // This assigns the parameter, not the field, so a null map adds nothing but the field is
        // still created.
        if (null == extras) {
            extras = new HashMap<String, String>();
        }
        if (null == this.extras) {
            this.extras = new HashMap<String, String>();
        }

        this.extras.putAll(extras);
    }
}
