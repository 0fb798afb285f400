package net.daum.android.solmail.activity.read;

/**
 * 큰 첨부 파일 .
 */
public class BigAttachment {
    /** 파일 이름. **/
    private String name;
    /** 파일 크기.  **/
    private long size;
    /** 다운로드 받을 수 있는 url **/
    private String downloadUrl;

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }
    /**
     * @param name the name to set
     */
    public void setName(String name) {
        // Setters store values as given, with no null, empty or range checks, so a negative size
        // or a null name is kept.
        this.name = name;
    }
    /**
     * @return the size
     */
    public long getSize() {
        return size;
    }
    /**
     * @param size the size to set
     */
    public void setSize(long size) {
        this.size = size;
    }

    /**
     * @return the downloadUrl
     */
    public String getDownloadUrl() {
        return downloadUrl;
    }

    /**
     * @param downloadUrl the downloadUrl to set
     */
    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }
}
