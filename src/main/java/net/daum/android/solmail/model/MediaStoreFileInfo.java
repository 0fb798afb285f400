/*
 * A serializable record of one media file, holding id, name, path and size plus two independent
 * flags: mSelected, which toggleSelection flips, and checked. The fixed serialVersionUID keeps
 * earlier serialized instances readable as long as the fields stay compatible.
 */
package net.daum.android.solmail.model;

import java.io.Serializable;

public final class MediaStoreFileInfo implements Serializable {
	private static final long serialVersionUID = 339258431628169155L;

	private String mId;
	private String mFileName;
	private String mFilePath;
	private long mFileSize;
	private boolean mSelected;
	private boolean checked;

	public MediaStoreFileInfo(String id, String fileName, String filePath,
			long fileSize) {
		mId = id;
		mFileName = fileName;
		mFilePath = filePath;
		mFileSize = fileSize;
	}

	public final String getId() {
		return mId;
	}

	public final void setId(String id) {
		mId = id;
	}

	public final String getFileName() {
		return mFileName;
	}

	public final void setFileName(String fileName) {
		mFileName = fileName;
	}

	public final String getFilePath() {
		return mFilePath;
	}

	public final void setPath(String filePath) {
		mFilePath = filePath;
	}

	public final long getFileSize() {
		return mFileSize;
	}

	public final void setFileSize(long fileSize) {
		mFileSize = fileSize;
	}

	public final boolean getSelected() {
		return mSelected;
	}

	public final void setSelected(boolean selected) {
		mSelected = selected;
	}

	public final void toggleSelection() {
		mSelected = !mSelected;
	}

	public final boolean isChecked() {
		return checked;
	}

	public final void setChecked(boolean checked) {
		this.checked = checked;
	}

}
