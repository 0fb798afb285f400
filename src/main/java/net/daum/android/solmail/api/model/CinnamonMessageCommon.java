/*
 * Carries the fields shared by message responses and exposes the label list as flags. The static
 * parse is handed one key at a time by a caller that already iterates a JSON object; it fills the
 * matching field and reports whether the key was handled, so the caller can deal with the rest.
 * Dates stay as strings until getSentDate or getRecvDate convert them.
 */
package net.daum.android.solmail.api.model;

import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.daum.android.solmail.api.response.CinnamonRspType;
import net.daum.android.solmail.api.response.MessageRsp;

public class CinnamonMessageCommon extends CinnamonRspType {
    private String id;
    private String uid;
    private String folderId;
    private String subject;
    private long size;
    private String whySpam;
    private String originCode;
    private String sendTime;
    private String recvTime;
    private CinnamonAddress to;
    private CinnamonAddress from;
    /**
     * Set only when parse meets labelIds; the flag methods below loop over it, so they need it
     * parsed first.
     */
    private List<String> labelIds;

    public CinnamonMessageCommon() {
        super("");
    }

    /**
     * type is handed to CinnamonRspType; the no-argument form passes an empty string.
     */
    public CinnamonMessageCommon(String type) {
        super(type);
    }

    public String getMailId() {
        return id;
    }

    public String getUid() {
        return uid;
    }

    public String getFolderId() {
        return folderId;
    }

    public List<String> getLabelIds() {
        return labelIds;
    }

    public long getSize() {
        return size;
    }

    public String getSubject() {
        if (null != subject) {
            return subject.trim();
        }
        return subject;
    }

    /**
     * Returns the raw sendTime string without converting it.
     */
    public String getSentDateForAttachedMail() throws ParseException {
        return sendTime;
    }

    public Date getSentDate() throws ParseException {
        return strToDate(sendTime);
    }

    public Date getRecvDate() throws ParseException {
        return strToDate(recvTime);
    }

    public String getOriginCode() {
        return originCode;
    }

    public String getWhySpam() {
        return whySpam;
    }

    public CinnamonAddress getFrom() {
        return from;
    }

    public CinnamonAddress getTo() {
        return to;
    }

    /**
     * True unless some label equals UNREAD; null entries are passed over.
     */
    public boolean isSeen() {
        for (String id : labelIds) {
            if (id != null && id.equals("UNREAD")) return false;
        }
        return true;
    }

    public boolean isStar() {
        for (String id : labelIds) {
            if (id != null && id.equals("STARRED")) return true;
        }
        return false;
    }

    /**
     * Returns the code of the first reserve label in list order: W for RESERVE_WAIT, O for
     * RESERVE_OK, X for RESERVE_FAILED, F for RESERVE_TEMP_FAILED, or an empty string when none
     * occurs. For labels [RESERVE_OK, RESERVE_WAIT] it returns O.
     */
    public String reserveStatus() {
        for (String id : labelIds) {
            if (id != null && id.equals("RESERVE_WAIT")) return "W";
            if (id != null && id.equals("RESERVE_OK")) return "O";
            if (id != null && id.equals("RESERVE_FAILED")) return "X";
            if (id != null && id.equals("RESERVE_TEMP_FAILED")) return "F";
        }
        return "";
    }

    public boolean hasAttachment() {
        for (String id : labelIds) {
            if (id != null && id.equals("ATTACHED")) return true;
        }
        return false;
    }

    /**
     * Reads a JSON array, taking each element with nextString, and leaves the reader after the
     * closing bracket.
     */
    private static List<String> readStringList(JsonReader reader) throws IOException {

        List<String> slist = new ArrayList<String>();
        reader.beginArray();
        try {
            while (reader.hasNext()) {
                slist.add(reader.nextString());
            }
        } finally {
            reader.endArray();
        }

        return slist;
    }

    /**
     * Casts mailInfo to this class, so it must be a CinnamonMessageCommon instance. When this
     * returns false the value for key has not been read, and the caller must consume or skip it
     * before reading the next name.
     */
    public static boolean parse(JsonReader reader, MessageRsp mailInfo, String key) throws IOException {

        CinnamonMessageCommon msg = (CinnamonMessageCommon) mailInfo;
        boolean processed = true;

        if ("id".equals(key) == true) {
            msg.id = reader.nextString();
        }  else if ("uid".equals(key) == true) {
            msg.uid = reader.nextString();
        }  else if ("folderId".equals(key) == true) {
            msg.folderId = reader.nextString();
        }  else if ("size".equals(key) == true) {
            msg.size = reader.nextLong();
        }  else if ("subject".equals(key) == true) {
            msg.subject = reader.nextString();
         }  else if ("sendTime".equals(key) == true) {
            msg.sendTime = reader.nextString();
        }  else if ("recvTime".equals(key) == true) {
            msg.recvTime = reader.nextString();
        }  else if ("originCode".equals(key) == true) {
            msg.originCode = reader.nextString();
        }  else if ("whySpam".equals(key) == true) {
            msg.whySpam = reader.nextString();
        }  else if ("from".equals(key) == true) {
            // from and to are nested objects, each read whole by CinnamonAddress.parse.
            msg.from = CinnamonAddress.parse(reader);
        } else if ("labelIds".equals(key) == true) {
            msg.labelIds = readStringList(reader);
        } else if ("to".equals(key) == true) {
            msg.to = CinnamonAddress.parse(reader);
        }
        else {
            processed = false;
        }
        return processed;
    }

}
