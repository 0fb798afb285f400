/*
 * Groups large attachments under one shared limit: a cutoff time, a period in days and a count
 * limit. The count and total size are computed from the list on each call.
 */
package net.daum.android.solmail.activity.read.attachment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BigAttachmentGroup {
     private long limitDate;    // 시간
     private int period;        // 며칠 기준
     private int limitCount;    // 갯수 제한

     /**
      * Starts empty. setBigAttachmentList replaces it with the caller's list, and addBigAttachment
      * then appends to that list.
      */
     private List<BigAttachment> bigAttachmentList = new ArrayList<>();

     public long getLimitDate() {
          return limitDate;
     }

     public void setLimitDate(final long limitDate) {
          this.limitDate = limitDate;
     }

     public int getPeriod() {
          return period;
     }

     public void setPeriod(final int period) {
          this.period = period;
     }

     public int getLimitCount() {
          return limitCount;
     }

     public void setLimitCount(final int limitCount) {
          this.limitCount = limitCount;
     }

     public List<BigAttachment> getBigAttachmentList() {
          return bigAttachmentList;
     }

     public void setBigAttachmentList(final List<BigAttachment> bigAttachmentList) {
          this.bigAttachmentList = bigAttachmentList;
     }

     public void addBigAttachment(BigAttachment bigAttachment) {
          this.bigAttachmentList.add(bigAttachment);
     }

     public int getCount() {
          return bigAttachmentList.size();
     }

     public long getSize() {
          // Summed as a long on every call; an empty list gives 0.
          long size = 0;
          for (BigAttachment attachment : bigAttachmentList) {
               size += attachment.getSize();
          }

          return size;
     }

     @Override
     public String toString() {
          return limitDate + ", "+ period + ", "+ limitCount + ", "+getSize();
     }

     public boolean limited() {
          // Compares the current time in milliseconds since the epoch with limitDate, so limitDate
          // must use the same unit. A limitDate of 0 always reads as limited.
          return new Date().getTime() >= limitDate;
     }
}
