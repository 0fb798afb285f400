/*
 * Carries one media-store file's id, name, path and size together with two independent flags, and
 * implements Parcelable so that it can pass between Android components. CREATOR rebuilds instances
 * through the Parcel constructor, which must read in the order that writeToParcel writes.
 */
package net.daum.android.mail.legacy.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * File metadata from the media store.
 */
public final class MediaStoreFileInfo implements Parcelable {
    public static final Parcelable.Creator<MediaStoreFileInfo> CREATOR = new Parcelable.Creator<MediaStoreFileInfo>() {

        @Override
        public MediaStoreFileInfo createFromParcel(Parcel in) {
            return new MediaStoreFileInfo(in);
        }

        @Override
        public MediaStoreFileInfo[] newArray(int size) {
            return new MediaStoreFileInfo[size];
        }
    };
    private String mId;
    private String mFileName;
    private String mFilePath;
    private long mFileSize;
    /**
     * Separate from checked: setSelected, getSelected and toggleSelection change or read only this
     * flag.
     */
    private boolean mSelected;
    private boolean checked;

    public MediaStoreFileInfo(String id, String fileName, String filePath, long fileSize) {
        this.mId = id;
        this.mFileName = fileName;
        this.mFilePath = filePath;
        this.mFileSize = fileSize;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one side alone
     * shifts every later value. Flags arrive as ints, and only 1 means true.
     */
    public MediaStoreFileInfo(Parcel source) {
        mId = source.readString();
        mFileName = source.readString();
        mFilePath = source.readString();
        mFileSize = source.readLong();
        mSelected = source.readInt() == 1;
        checked = source.readInt() == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getFileName() {
        return mFileName;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public long getFileSize() {
        return mFileSize;
    }

    public String getId() {
        return mId;
    }

    public boolean getSelected() {
        return mSelected;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setFileName(String fileName) {
        this.mFileName = fileName;
    }

    public void setFileSize(long fileSize) {
        this.mFileSize = fileSize;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public void setPath(String filePath) {
        this.mFilePath = filePath;
    }

    public void setSelected(boolean check) {
        this.mSelected = check;
    }

    /**
     * Toggle selection.
     */
    public void toggleSelection() {
        mSelected = !mSelected;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeString(mFileName);
        dest.writeString(mFilePath);
        dest.writeLong(mFileSize);
        // Flags are written as 1 or 0, matching the reads in the Parcel constructor.
        dest.writeInt(mSelected ? 1 : 0);
        dest.writeInt(checked ? 1 : 0);
    }
}
