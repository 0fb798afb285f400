/*
 * Sends each cloud file listed in a draft to mail through the mail API, one call per entry,
 * reporting progress before each call.
 */
package net.daum.android.solmail.send.uploader;

import net.daum.android.solmail.api.DaumMailAPI;
import net.daum.android.solmail.model.WriteEntity;
import net.daum.android.solmail.model.daum.DaumAttachFileInfo;

public class DaumCloudUploader<Void> extends AbstractUploader {
	@Override
	public Void upload(WriteEntity draft, DaumAttachFileInfo daumAtatchInfo, String daumKey) {
		if (draft.getAttachCloudFiles() != null) {
			String[] pathsToUpload;
			
			// When the multi-character separator appears, it alone splits the string; otherwise
			// entries are split on commas, so "a,b" yields two paths.
			if (draft.getAttachCloudFiles().contains("l_t_k_n")) {
				pathsToUpload = draft.getAttachCloudFiles().split("l_t_k_n");
			} else {
				pathsToUpload = draft.getAttachCloudFiles().split(",");

			}
			
			for (int i = 0; i < pathsToUpload.length; i++) {
				getListener().onProgress("Upload", pathsToUpload.length, i + 1);
				// The loop index goes along as the entry's position, next to its path.
				DaumMailAPI.getInstace().cloudToMail(getAccount(draft), daumAtatchInfo, daumKey, i, pathsToUpload[i]);
			}
		}
		
		return null;
	}
}
