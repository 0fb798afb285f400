/*
 * Adapts a sync result callback to an RxJava CompletableEmitter: onDone completes it, and
 * onFailure hands RxHelper.errorEmitterIfActive the given throwable or, when that is null, a
 * ValidationError.
 */
package app.command

import app.folder.RxHelper
import mail.sync2.SyncResultCallback
import io.reactivex.CompletableEmitter
import window.validation.ValidationError

class EmptyFolderCallback(emitter: CompletableEmitter): SyncResultCallback {
	val emitter: CompletableEmitter = emitter

	override fun onDone() {
		return emitter.onComplete()
	}
	
	override fun onFailure(id: Long, e: Throwable?) {
		val emit = emitter
		if (e == null) {
			RxHelper.errorEmitterIfActive(emit, ValidationError("empty folder fail", 1))
		}
		else {
			RxHelper.errorEmitterIfActive(emit, e)
		}
	}
}
