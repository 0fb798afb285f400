/*
 * Response type pairing a folder id with a long offset inside that folder, exposed read-only
 * alongside the transaction id passed to CinnamonRspType.
 */
package net.daum.android.solmail.api.response;

public class OffsetInFolderRsp extends CinnamonRspType{
    public OffsetInFolderRsp(String tid) {
        super(tid);
    }

    private String folderId;
    private long offset;

    public String getFolderId() {
        return folderId;
    }

    public long getOffset() {
        return offset;
    }
}
