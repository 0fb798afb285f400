/*
 * Keeps a mailbox's total and used quota in bytes and turns them into display strings with
 * FileUtils.getFileSize.
 */
package net.daum.android.solmail.model.daum;

import net.daum.android.solmail.util.FileUtils;
import net.daum.android.solmail.util.LogUtils;

public class NewDaumQuota {
    private long totalQuota; // byte
    private long usedQuota; // byte
    private String totalQuotaSize;
    private String usedQuotaSize;
    private int quotaScale;
    
    public NewDaumQuota(long totalQuota, long usedQuota) {
    	LogUtils.d("TEST", "------- [NewDaumQuota] totalQuota  :  " + totalQuota + ", usedQuota : " + usedQuota);
        this.totalQuota = totalQuota;
        this.usedQuota = usedQuota;
    }
    
    public int getQuotaScale() {
        return this.quotaScale;
    }
    public long getUsedQuota() {
        return usedQuota;
    }
    /**
     * Recomputed from the byte count on every call; the stored string is only the last result, and
     * getTotalQuotaSize works the same way.
     */
    public String getUsedQuotaSize() {
        usedQuotaSize = FileUtils.getFileSize(usedQuota);
        return usedQuotaSize;
    }
    public long getTotalQuota() {
        return totalQuota;
    }
    public String getTotalQuotaSize() {
        totalQuotaSize = FileUtils.getFileSize(totalQuota);        
        return totalQuotaSize;
    }
}
