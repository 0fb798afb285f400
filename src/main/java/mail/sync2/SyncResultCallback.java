/*
 * Declares a success callback and a failure callback that takes a folder id and an error.
 */
package mail.sync2;

public interface SyncResultCallback {

	void onDone();
	
	void onFailure(long folderId, Throwable error);
}
