/*
 * Plain holder for one large attachment: its name, its size and its download URL, each set
 * separately and joined into one line by toString.
 */
package net.daum.android.solmail.activity.read.attachment;

public class BigAttachment {
     private String name;
     /**
      * Stored as given by the caller; BigAttachmentGroup.getSize adds these values together.
      */
     private long size;
     private String downloadUrl;


     public String getName() {
          return name;
     }

     public void setName(final String name) {
          this.name = name;
     }

     public long getSize() {
          return size;
     }

     public void setSize(final long size) {
          this.size = size;
     }

     public String getDownloadUrl() {
          return downloadUrl;
     }

     public void setDownloadUrl(final String downloadUrl) {
          this.downloadUrl = downloadUrl;
     }

     @Override
     public String toString() {
          return "name:"+name + " size:"+size + " url:"+downloadUrl;
     }
}
