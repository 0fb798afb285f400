/*
 * Contract for uploading one attachment of a message being written, with the result type T chosen
 * by each implementation.
 */
package net.daum.android.solmail.send.uploader;

import net.daum.android.solmail.model.WriteEntity;
import net.daum.android.solmail.model.daum.DaumAttachFileInfo;

/**
 * 첨부파일 업로드와 관련된 interface
 *
 */
public interface Uploader<T> {

	public T upload(WriteEntity entity, DaumAttachFileInfo daumAttachInfo, String path) throws Exception;
}
