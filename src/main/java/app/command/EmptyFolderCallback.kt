package app.command

import app.folder.RxHelper
import completable.Action
import mail.sync2.SyncResultCallback
import reactive.CompletableEmitter
import window.validation.ValidationError

class EmptyFolderCallback(emitter: Action): SyncResultCallback {
	val emitter: CompletableEmitter = emitter

	override fun onDone() {
		return (emitter as Action).onDone()
	}
	
	override fun onFailure(id: Long, e: Throwable?) {
		val emit = emitter
		// A null cause is replaced with a ValidationError, so the emitter always receives a
		// non-null throwable.
		if (e == null) {
			RxHelper.errorEmitterIfActive(emit, ValidationError("empty folder fail", 1))
		}
		else {
			RxHelper.errorEmitterIfActive(emit, e)
		}
	}
}
