/*
 * Holds a display name and an e-mail address read from a JSON object, and renders them as one mail
 * address string. parse fills name and addr through the private constructor and leaves iAddr null.
 * The public constructor builds an InternetAddress up front, while toString builds one lazily when
 * it is still missing.
 */
package net.daum.android.solmail.api.model;

import android.text.TextUtils;

import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.mail.internet.InternetAddress;

import net.daum.android.solmail.util.LogUtils;

public class CinnamonAddress {
    private String name;
    private String addr;
    /**
     * Cached InternetAddress; it stays null when building it fails, so toString tries again later.
     */
    private InternetAddress iAddr;

    private CinnamonAddress() {
    }

    public CinnamonAddress(String name, String addr, InternetAddress iAddr) {
        this.name = name;
        this.addr = addr;
        if (iAddr == null) {
            try {
                iAddr = new InternetAddress(addr, name);
            } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
        }
        this.iAddr = iAddr;
    }


    public String getName() {
        return name;
    }

    public String getAddr() {
        return addr;
    }

    @Override
    public String toString() {
        // With no name the bare address is returned, and no InternetAddress is built.
        if (TextUtils.isEmpty(name) == true) {
            return addr;
        }

        try {
            if (iAddr == null) {
                iAddr = new InternetAddress(addr, name);
            }
            // InternetAddress renders the name followed by the address in angle brackets, quoting
            // or encoding the name where needed.
            return iAddr.toString();
        } catch (UnsupportedEncodingException e) {
            // fall back to the plain address
        }

        return addr;
    }

    public static CinnamonAddress  parse(JsonReader reader) throws IOException {
        CinnamonAddress addr = new CinnamonAddress();

        reader.beginObject();
        try {
            while(reader.hasNext()) {
                String key = reader.nextName();
                if ("name".equals(key) == true) {
                    addr.name = reader.nextString();
                } else if ("addr".equals(key) == true) {
                    addr.addr = reader.nextString();
                } else {
                    LogUtils.d("CinnamonAPIManager", "CinnamonAddress unprecessed key:" + key);
                    // Skipping the unknown value keeps the reader positioned on the next key.
                    reader.skipValue();
                }
            }

        } finally {
            reader.endObject();
        }

        return addr;

    }
}
