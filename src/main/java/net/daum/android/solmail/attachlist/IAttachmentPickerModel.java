/*
 * Contract a picker item meets: path, name, extension, image flag, readable size, attach Uri.
 */
package net.daum.android.solmail.attachlist;

import android.content.Context;
import android.net.Uri;

public interface IAttachmentPickerModel {
	public String getPath(Context context);

	public String getFilename();

	public boolean isImage();

	public Uri getAttachUri();

	public String getHumanReadableSize();

	public String getExt();
}
