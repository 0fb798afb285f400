/*
 * Describes one attachment upload for a composer: the composer id, the file name, and an attach
 * index built from the current time and the caller's index, serialized to JSON by Gson.
 */
package net.daum.android.solmail.api.request;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.daum.android.solmail.util.LogUtils;

public class CinnamonUploadRequest {
	private String composerId;
	private String attachIndex;
	private String filename;

	public CinnamonUploadRequest(int index, String composerId, String fileName) {
		this.composerId = composerId;

		SimpleDateFormat sdf = new SimpleDateFormat("DDHHmmss");
		Date d = new Date();

		// DDHHmmss is day of year, hour, minute, second; index 2 at 13:05:09 on the 32nd day of
		// the year gives 32130509_2.
		attachIndex = sdf.format(d) + "_" + String.valueOf(index);
		filename = fileName;

		LogUtils.i("SendMessageService", "[send] CinnamonUploadRequest composerId:" + composerId + ", attachIndex:" + attachIndex
				+ ", filename:" + filename);
	}

	public String toJson() {
		Gson gson = new Gson();
		return gson.toJson(this).toString();
	}

	public String getAttachIndex() {
		return attachIndex;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getFilename() {
		return filename;
	}

}
