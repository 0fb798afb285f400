/*
 * Single-method callback that callers use to signal that a job has finished.
 */
package net.daum.android.solmail.service.module;

public interface ICompleteCallback {
	void onComplete();

}
