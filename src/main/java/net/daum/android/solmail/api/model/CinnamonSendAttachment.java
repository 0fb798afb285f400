/*
 * Describes an attachment to send and serializes it to JSON with Gson. Instances come from
 * SendAttachmentBuilder, whose setters each return the builder so calls chain before build copies
 * every field into a new attachment; setters left uncalled give null, or 0 for fileSize.
 */
package net.daum.android.solmail.api.model;

import com.google.gson.Gson;

public class CinnamonSendAttachment {
    /**
     * Values for fileType; as static fields they are left out of the Gson output.
     */
    public final static String CINNAMON_ATTACH_FILE_TYPE_NORMAL = "normal";
    public final static String CINNAMON_ATTACH_FILE_TYPE_BIG = "big";
    public final static String CINNAMON_ATTACH_FILE_TYPE_FORWARD = "forward";
    public final static String CINNAMON_ATTACH_FILE_TYPE_FORWARD_EMAIL = "forwardEmail";
    public final static String CINNAMON_ATTACH_FILE_TYPE_FORWARD_INLINE = "forwardInline";

    private String attachIndex;
    private String contentType;
    private String contentId;
    private String fileName;
    private String filePath;
    private long fileSize;
    private String fileType; // one of the CINNAMON_ATTACH_FILE_TYPE_* values

    /**
     * Copies the builder's fields, so later changes to the builder do not affect this instance.
     */
    public CinnamonSendAttachment (SendAttachmentBuilder builder) {
        this.attachIndex = builder.attachIndex;
        this.contentType = builder.contentType;
        this.contentId = builder.contentId;
        this.fileName = builder.fileName;
        this.filePath = builder.filePath;
        this.fileSize = builder.fileSize;
        this.fileType = builder.fileType;
    }

    /**
     * Calling equals on the constant makes a null fileType count as not big.
     */
    public boolean isBig () {
        return CINNAMON_ATTACH_FILE_TYPE_BIG.equals(fileType) ? true : false;
    }

    /**
     * Emits the seven instance fields under their Java names; Gson omits the ones that are null.
     */
    public String toString () {
        return new Gson().toJson(this);
    }

    /**
     * Mutable builder with the same seven fields.
     */
    public static class SendAttachmentBuilder {
        private String attachIndex;
        private String contentType;
        private String contentId;
        private String fileName;
        private String filePath;
        private long fileSize;
        private String fileType;

        public SendAttachmentBuilder () {

        }


        public  SendAttachmentBuilder setAttachIndex (String attachIndex) {
            this.attachIndex = attachIndex;
            return this;
        }

        public  SendAttachmentBuilder setContentType (String contentType) {
            this.contentType = contentType;
            return this;
        }

        public  SendAttachmentBuilder setContentId (String contentId) {
            this.contentId = contentId;
            return this;
        }

        public  SendAttachmentBuilder setFileName (String fileName) {
            this.fileName = fileName;
            return this;
        }

        public  SendAttachmentBuilder setFilePath (String filePath) {
            this.filePath = filePath;
            return this;
        }

        public  SendAttachmentBuilder setFileSize (long fileSize) {
            this.fileSize = fileSize;
            return this;
        }

        public  SendAttachmentBuilder setFileType (String fileType) {
            this.fileType = fileType;
            return this;
        }

        /**
         * Each call makes a new attachment, so one builder can produce several, each reflecting
         * the setters called up to that moment.
         */
        public  CinnamonSendAttachment build () {
            return new CinnamonSendAttachment(this);
        }
    }

}
