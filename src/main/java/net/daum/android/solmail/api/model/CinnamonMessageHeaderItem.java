/*
 * Represents one mail header as a name and value pair, read either into the annotated fields or by
 * the streaming parse method, and joins a fixed set of header names into one comma-separated
 * string.
 */
package net.daum.android.solmail.api.model;

import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;

import java.io.IOException;

import net.daum.android.solmail.util.LogUtils;

public class CinnamonMessageHeaderItem {

    @SerializedName("name")
    private String name;
    @SerializedName("value")
    private String value;

    /**
     * Header names; getSupportHeaders uses six of these seven, leaving out HEADER_SENDER_IP.
     */
    public static final String HEADER_PEER_IP = "X-Hanmail-Peer-IP";
    public static final String HEADER_MESSAGE_ID = "Message-Id";
    public static final String HEADER_REFERENCE = "References";
    public static final String HEADER_IN_REPLY_TO = "In-Reply-To";
    public static final String HEADER_RECEIVED_DATE = "Date";
    public static final String HEADER_SENDER_IP = "X-Original-SENDERIP";
    public static final String HEADER_RECEIVED_SPF = "Received-SPF";

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    /**
     * Reads one object in any key order; a missing name or value stays null, and other keys are
     * logged and skipped so the reader stays on the next key.
     */
    public static CinnamonMessageHeaderItem parse(JsonReader reader) throws IOException {
        CinnamonMessageHeaderItem item = new CinnamonMessageHeaderItem();

        reader.beginObject();
        try {
            while(reader.hasNext()) {
                String key = reader.nextName();
                if ("name".equals(key) == true) {
                    item.name = reader.nextString();
                } else if ("value".equals(key) == true) {
                    item.value = reader.nextString();
                } else {
                    LogUtils.d("CinnamonAPIManager", "CinnamonMessageHeaderItem unprecessed key:" + key);
                    reader.skipValue();
                }
            }

        } finally {
            reader.endObject();
        }

        return item;
    }

    /**
     * Joins the names with commas and no spaces, in the order peer IP, message id, references,
     * in-reply-to, SPF, date, giving six names and five commas.
     */
    public static String getSupportHeaders() {
        StringBuilder sb = new StringBuilder();

        sb.append(HEADER_PEER_IP);
        sb.append(",");
        sb.append(HEADER_MESSAGE_ID);
        sb.append(",");
        sb.append(HEADER_REFERENCE);
        sb.append(",");
        sb.append(HEADER_IN_REPLY_TO);
        sb.append(",");
        sb.append(HEADER_RECEIVED_SPF);
        sb.append(",");
        sb.append(HEADER_RECEIVED_DATE);

        return sb.toString();
    }
}
