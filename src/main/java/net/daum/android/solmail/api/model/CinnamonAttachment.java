/*
 * Reads one attachment description, made of name, mimeType, aid and size, from a JSON object with
 * a streaming reader.
 */
package net.daum.android.solmail.api.model;

import com.google.gson.stream.JsonReader;

import java.io.IOException;

import net.daum.android.solmail.util.LogUtils;

public class CinnamonAttachment {
    private String name;
    private String mimeType;
    private String aid;
    private long size;

    public String getName() {
        return name;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getAid() {
        return aid;
    }

    public long getSize() {
        return size;
    }

    /**
     * Consumes exactly one object, from its opening to its closing brace, in any key order; absent
     * keys leave their field null, or 0 for size.
     */
    public static CinnamonAttachment parse(JsonReader reader) throws IOException {
        CinnamonAttachment att = new CinnamonAttachment();

        reader.beginObject();
        try {
            while(reader.hasNext()) {
                String key = reader.nextName();
                if ("name".equals(key) == true) {
                    att.name = reader.nextString();
                } else if ("mimeType".equals(key) == true) {
                    att.mimeType = reader.nextString();
                } else if ("aid".equals(key) == true) {
                    att.aid = reader.nextString();
                } else if ("size".equals(key) == true) {
                    // nextLong also accepts a number given as a quoted string; a non-numeric value
                    // throws.
                    att.size = reader.nextLong();
                } else {
                    LogUtils.d("CinnamonAPIManager", "CinnamonAttachment unprecessed key:" + key);
                    // Skipping the unknown value keeps the reader positioned on the next key.
                    reader.skipValue();
                }
            }

        } finally {
            reader.endObject();
        }

        return att;

    }
}
