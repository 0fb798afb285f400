/*
 * Holds a full mail message read from a JSON response and builds it from a Gson JsonReader stream.
 * The static parse reads one JSON object and lets CinnamonMessageCommon claim its shared keys
 * first. It hands each array-valued key to a helper that consumes the whole array, and nested
 * messages under attachedMails go back through parse recursively. After parsing, the list getters
 * return the lists as read. The Str variants and getHeader turn them into display strings, giving
 * an empty string rather than null when the data is absent.
 */
package net.daum.android.solmail.api.response;

import com.google.gson.JsonParseException;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.daum.android.solmail.api.model.CinnamonAddress;
import net.daum.android.solmail.api.model.CinnamonAttachment;
import net.daum.android.solmail.api.model.CinnamonMessageCommon;
import net.daum.android.solmail.api.model.CinnamonMessageHeaderItem;
import net.daum.android.solmail.util.LogUtils;

public class MessageRsp extends CinnamonMessageCommon {
    /**
     * Nested messages, each parsed by the same parse method, so a mail attached to a mail is
     * itself a full MessageRsp.
     */
    private List<MessageRsp> attachedMails;
    private List<CinnamonAddress> replyToList;
    private List<CinnamonAddress> toList;
    private List<CinnamonAddress> ccList;
    private List<CinnamonAddress> bccList;
    private String contents;
    private List<CinnamonAttachment> attachments;
    private List<CinnamonMessageHeaderItem> headers;

    public MessageRsp() {
        // Used by parse, which creates the object before reading any keys.
        super("");
    }

    public MessageRsp(String uid) {
        super(uid);
    }

    public List<MessageRsp> getAttachedMails() {
        return attachedMails;
    }

    /**
     * Joins the addresses' toString values with ", " and strips the trailing separator. For [a, b]
     * the builder holds "a, b, ", deleting the character at length minus 2 removes the final comma
     * to give "a, b ", and trim drops the space to give "a, b". A null or empty list yields an
     * empty string.
     */
    private static String joinAddresses(List<CinnamonAddress> addresses) {
        StringBuilder toList = new StringBuilder();
        if (addresses == null) {
            return "";
        }
        for (CinnamonAddress address : addresses) {
            toList.append(address.toString() + ", ");
        }
        if (toList.length() > 2) {
            toList.deleteCharAt(toList.length() - 2);
        }
        return toList.toString().trim();
    }

    public List<CinnamonAddress> getToList() {
        return toList;
    }

    public String getToListStr() {
        return joinAddresses(toList);
    }

    public List<CinnamonAddress> getCcList() {
        return ccList;
    }

    public String getCcListStr() {
        return joinAddresses(ccList);
    }

    public List<CinnamonAddress> getBccList() {
        return bccList;
    }

    public String getBccListStr() {
        return joinAddresses(bccList);
    }

    public List<CinnamonAddress> getReplyToList() {
        return replyToList;
    }

    public String getReplyToListStr() {
        return joinAddresses(replyToList);
    }

    public String getContents() {
        return contents;
    }

    public void setContents(String contents) {
        this.contents = contents;
    }

    public List<CinnamonAttachment> getAttachments() {
        // A null list and an empty list both give a fresh empty list, so callers never get null,
        // but items added to that returned list are not kept on the message.
        if(attachments != null && !attachments.isEmpty()) {
            return attachments;
        } else {
            return new ArrayList<CinnamonAttachment>();
        }
    }

    public List<CinnamonMessageHeaderItem> getHeaders() {
        return headers;
    }

    /**
     * Returns the value of the first header whose name equals which, ignoring case. It returns an
     * empty string when which is null, when headers were never parsed, or when no name matches.
     */
    public String getHeader(String which) {
        if (headers != null) {
            for (CinnamonMessageHeaderItem header : headers) {
                if (which != null && which.equalsIgnoreCase(header.getName())) {
                    return header.getValue();
                }
            }
        }
        return "";
    }

    /**
     * Reads a JSON array whose elements are message objects, parsing each one recursively with
     * parse; the reader must sit at the array's opening bracket.
     */
    private static List<MessageRsp> readStringList(JsonReader reader) throws IOException {
        List<MessageRsp> list = new ArrayList<MessageRsp>();
        reader.beginArray();
        try {
            while (reader.hasNext()) {
                list.add(parse(reader));
            }
        } finally {
            reader.endArray();
        }

        return list;
    }

    /**
     * Reads one JSON array, handing each element to CinnamonAddress.parse; the reader must sit at
     * the array's opening bracket.
     */
    private static List<CinnamonAddress> parseAddressList(JsonReader reader) throws IOException {
        List<CinnamonAddress> list = new ArrayList<CinnamonAddress>();
        reader.beginArray();
        try {
            while (reader.hasNext()) {
                list.add(CinnamonAddress.parse(reader));
            }
        } finally {
            reader.endArray();
        }

        return list;
    }

    /**
     * Same array pattern as the address reader, with each element handed to
     * CinnamonAttachment.parse.
     */
    private static List<CinnamonAttachment> parseAttachmentList(JsonReader reader) throws IOException {
        List<CinnamonAttachment> list = new ArrayList<CinnamonAttachment>();
        reader.beginArray();
        try {
            while (reader.hasNext()) {
                list.add(CinnamonAttachment.parse(reader));
            }
        } finally {
            reader.endArray();
        }

        return list;
    }

    /**
     * Same array pattern, with each element handed to CinnamonMessageHeaderItem.parse.
     */
    private static List<CinnamonMessageHeaderItem> parseHeaderList(JsonReader reader) throws IOException {
        List<CinnamonMessageHeaderItem> list = new ArrayList<CinnamonMessageHeaderItem>();
        reader.beginArray();
        try {
            while (reader.hasNext()) {
                list.add(CinnamonMessageHeaderItem.parse(reader));
            }
        } finally {
            reader.endArray();
        }

        return list;
    }

    /**
     * Consumes exactly one JSON object from the reader and returns the message built from it; the
     * reader must sit at the object's start. Any failure inside the loop, including an
     * IOException, is rethrown as Gson's unchecked JsonParseException.
     */
    public static MessageRsp parse(JsonReader reader) throws IOException {
        MessageRsp message = new MessageRsp();

        reader.beginObject();
        try {
            while (reader.hasNext()) {
                String name = reader.nextName();
                // Shared keys are tried first. When the common parser reports that it handled the
                // key, the value is already consumed, so a key it handles never reaches the
                // branches below.
                if (CinnamonMessageCommon.parse(reader, message, name)) {
                    continue;
                } else if ("attachedMails".equals(name)) {
                    message.attachedMails = readStringList(reader);
                } else if ("replyToList".equals(name)) {
                    message.replyToList = parseAddressList(reader);
                } else if ("toList".equals(name)) {
                    message.toList = parseAddressList(reader);
                } else if ("ccList".equals(name)) {
                    message.ccList = parseAddressList(reader);
                } else if ("bccList".equals(name)) {
                    message.bccList = parseAddressList(reader);
                } else if ("attachments".equals(name)) {
                    message.attachments = parseAttachmentList(reader);
                } else if ("headers".equals(name)) {
                    message.headers = parseHeaderList(reader);
                } else if ("contents".equals(name)) {
                    message.contents = reader.nextString();
                } else {
                    // Unknown keys are logged and their whole value is skipped, so the reader
                    // stays aligned on the next name.
                    LogUtils.d("CinnamonAPIManager", "MessageRsp unprecessed key:"+name);
                    reader.skipValue();
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
            JsonParseException jpe = new JsonParseException("read message parsing fail", e);
            throw jpe;
        } finally {
            reader.endObject();
        }

        return message;
    }
}
