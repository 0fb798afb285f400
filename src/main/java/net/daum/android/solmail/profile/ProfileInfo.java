/*
 * Value object pairing a photo ID with a thumbnail URL and an optional extra payload, built both
 * by contact lookups and by cache reads.
 */
package net.daum.android.solmail.profile;

public class ProfileInfo {
    public static String DRAWABLE_RES_ID_SCHEME = "drawable://";
	String photoId;
	String thumbnailUrl;
    Object extra;
	public ProfileInfo(String photoId, String thumbnailUrl) {
        this(photoId, thumbnailUrl, null);
    }
    public ProfileInfo(String photoId, String thumbnailUrl, Object extra) {
		this.photoId = photoId;
		this.thumbnailUrl = thumbnailUrl;
        this.extra = extra;
	}

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getUniqueID() {
        // For photoId p1 and URL u this gives p1_ followed by u.hashCode(); a null URL throws
        // NullPointerException.
        return photoId + "_" + thumbnailUrl.hashCode();
    }

	public String toString() {
		return "profile_" + photoId + " " + thumbnailUrl;
	}
}
