package app.write.callbacks

import io.reactivex.disposables.CompositeDisposable

/**
 * One part of the write screen (sender, to/cc/bcc, subject, attachments, content): WriteActivity
 * binds each part to the screen's subscriptions in onPostCreate and unbinds it in onDestroy.
 */
interface WriteComponent {
    fun bind(disposables: CompositeDisposable)

    fun unbind()
}
