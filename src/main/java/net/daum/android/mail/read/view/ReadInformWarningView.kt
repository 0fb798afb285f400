/*
 * Shows warning banners for SSL errors, spam links and the reason a mail counts as spam inside the
 * fragment's readInformViewLayer. Each banner's binding is inflated on first use, hidden, and
 * cached in a field so later calls reuse the same view. A banner is attached and wired only while
 * its root is hidden, so repeated calls on a visible banner do nothing. Events from
 * viewModel.eventSubject pass a handler check, then reach the handler again on the main thread.
 * onFragmentViewDestroyed drops the cached bindings.
 */
package net.daum.android.mail.read.view

import android.view.LayoutInflater
import android.view.View
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.ui.binding.ConstraintTextBinding
import app.ui.binding.InfoTextBinding
import app.ui.binding.SecurityWarningBinding
import app.ui.Logger2
import app.folder.AppExecutor
import net.daum.android.mail.R
import net.daum.android.mail.common.base.arch.mvvm.BaseView
import io.reactivex.disposables.CompositeDisposable
import mail.read.ReadFragment
import mail.read.ReadViewModel
import io.reactivex.android.schedulers.AndroidSchedulers
import app.read.listener.ReadInformWarningHandler

class ReadInformWarningView(override val fragment: ReadFragment, val viewModel: ReadViewModel): BaseView(fragment) {

    val readInformViewLayer = fragment.binding.readInformViewLayer

    var warningBinding: SecurityWarningBinding? = null
    var sslErrorBinding: InfoTextBinding? = null
    private var whySpamBinding: SecurityWarningBinding? = null
    var spamUrlBinding: ConstraintTextBinding? = null

    override fun bindViewModel() {
    }

    override fun onEvent(disposables: CompositeDisposable) {
        // The warning events (SPF fail, SSL error, spam URL, why-spam) go to
        // ReadInformWarningHandler while the fragment is added.
        disposables.add(
            viewModel.eventSubject
                .filter { ReadInformWarningHandler(this, 0).invoke(it) as Boolean }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    ReadInformWarningHandler(this, 1).invoke(it)
                }
        )
    }


    override fun run() {
    }


    fun showSslError(listener: View.OnClickListener?) {
        // The binding is inflated without attaching and starts hidden, so a fresh binding passes
        // the visibility check below like a hidden one.
        val binding = sslErrorBinding ?: InfoTextBinding.inflate(
            LayoutInflater.from(appContext),
            readInformViewLayer,
            false
        ).also {
            it.root.isVisible = false
            sslErrorBinding = it
        }

        val root = binding.root
        // This guard keeps listeners and children from being added twice when the banner is
        // already showing.
        if (!root.isVisible) {
            root.isVisible = true
            // addView throws if the child still has a parent, so the root is removed first; this
            // also moves the banner to the end of the layer.
            readInformViewLayer.removeView(root)
            readInformViewLayer.addView(root)

            binding.text.setOnClickListener {
                // The listener receives the banner root, not the clicked text view; a null
                // listener makes the click a no-op.
                listener?.onClick(binding.root)
            }
        }
    }

    fun showSpamUrlWarning(listener: View.OnClickListener?) {
        try {
            val binding = spamUrlBinding ?: ConstraintTextBinding.inflate(
                LayoutInflater.from(appContext),
                readInformViewLayer,
                false
            ).also {
                it.root.isVisible = false
                spamUrlBinding = it
            }

            val root = binding.root
            if (!root.isVisible) {
                root.visibility = View.VISIBLE
                readInformViewLayer.removeView(root)
                readInformViewLayer.addView(root)

                val prefix = fragment.resources.getString(R.string.read_eixst_spam_url_warning)
                val suffix = fragment.resources.getString(R.string.read_exist_spam_url_click)
                val click = { widget: View ->
                    listener?.onClick(binding.root)
                }
                // The formatting runs later through AppExecutor.post rather than here, and the
                // click lambda ignores its widget and reports the root.
                AppExecutor.post(Runnable { binding.text.applyFormat(prefix, suffix, "", click) })
            }
        } catch (e: Throwable) {
            // Any Throwable from inflation, resources or posting is logged and swallowed, so the
            // banner may stay visible with unformatted text.
            Logger2.error("extension", "tryIgnore", e)
        }
    }

    fun showWhySpam(type: String?, listener: View.OnClickListener?) {
        try {

            val binding = whySpamBinding ?: SecurityWarningBinding.inflate(LayoutInflater.from(appContext), readInformViewLayer).apply {
                root.isVisible = false
            }.also {
                whySpamBinding = it
            }

            val root = binding.root
            if (!root.isVisible) {
                root.visibility = View.VISIBLE
                readInformViewLayer.removeView(root)
                readInformViewLayer.addView(root)

                // Only the exact strings "ASSASSIN" and "CLEANER" pick their own text; null or any
                // other value, such as "assassin", falls back to the user message.
                val prefix = getStringById(when (type) {
                    "ASSASSIN" -> R.string.read_whyspam_assasin_message
                    "CLEANER" ->R.string.read_whyspam_cleaner_message
                    else -> R.string.read_whyspam_user_message
                })
                val suffix = fragment.resources.getString(R.string.read_whyspam_url_click)
                val click = { widget: View ->
                    listener?.onClick(binding.root)
                }
                // The title uses the same mapping as the message, so both always describe the same
                // spam type.
                val title = getStringById(when(type) {
                    "ASSASSIN" -> R.string.read_whyspam_assasin_title
                    "CLEANER" -> R.string.read_whyspam_cleaner_title
                    else -> R.string.read_whyspam_user_title
                })
                // The title is set at once, while the linked message text is formatted through the
                // posted task.
                binding.informText.text = title
                AppExecutor.post(Runnable {
                    binding.messageText.applyFormat(prefix, suffix, "", click)
                })
            }
        } catch (e: Throwable) {
            Logger2.error("extension", "tryIgnore", e)
        }
    }

    /**
     * These bindings belong to the destroyed view; clearing them makes the next show call inflate
     * a new banner.
     */
    override fun onFragmentViewDestroyed(fm: FragmentManager, f: Fragment) {
        super.onFragmentViewDestroyed(fm, f)
        sslErrorBinding = null
        spamUrlBinding = null
        warningBinding = null
        whySpamBinding = null
    }


}
