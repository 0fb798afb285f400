package net.daum.android.mail.legacy.model;

import app.ui.FileUtils;

/**
 * Holds raw byte counts together with their display strings.
 */
public class Quota {

    private String emptyQuota;

    /** long type의 채움용량값 */
    private long lUsedQuota;
    
    /** long type의 총용량값 */
    private long lTotalQuota;
    
    private int quotaScale;
    
    /** 화면에서의 표시용 채움용량 */
    private String usedQuota;

    /** 화면에서의 표시용 총 용량 */
    private String totalQuota;

    /**
     * Shows "used / total". Before the setters are called, this reads "null / null".
     */
    public String getDisplayName() {
        return usedQuota + " / " + totalQuota;
    }

    public String getEmptyQuota() {
        return emptyQuota;
    }

    /** 총 용량값 */
    public long getTotal() {
        return lTotalQuota;
    }

    /** 화면에서의 표시용 총 용량 */
    public String getTotalQuota() {
        return totalQuota;
    }

    /** 채움 용량값 */
    public long getUsed() {
        return lUsedQuota;
    }

    /** 화면에서의 표시용 채움 용량 */
    public String getUsedQuota() {
        return usedQuota;
    }

    public void setEmptyQuota(String emptyQuota) {
        this.emptyQuota = emptyQuota;
    }

    /** 총 용량값 */
    public void setTotal(long total) {
        // The setters update the raw value and its formatted text together, so set values only
        // through them.
        this.lTotalQuota = total;
        this.totalQuota = FileUtils.INSTANCE.formatSizeShort(total);
    }

    /** 채움 용량값 */
    public void setUsed(long used) {
        this.lUsedQuota = used;
        this.usedQuota = FileUtils.INSTANCE.formatSizeShort(used);
    }
}
