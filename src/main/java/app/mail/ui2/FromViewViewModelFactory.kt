/*
 * Builds view models for several screens, with kind choosing how the untyped owner is cast and
 * which model is built. When modelClass can take the target type, the model is built from data on
 * the owner. Otherwise kind 0 throws, and every other kind reflectively calls the class's public
 * no-argument constructor. create just forwards to createSafe, whose results are unchecked casts
 * to T.
 */
package app.mail.ui2

import android.os.Build
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.ui.Logger2
import app.ui.model.NotModifiedException
import app.write.callbacks.WriteViewModel
import app.eml.EmlViewerPresenter
import app.mail.ArgumentAccessor
import app.ui.LogHelper
import mail.read.ReadFragment
import mail.read.ReadViewModel
import net.daum.android.mail.from.FromViewActivity
import net.daum.android.mail.legacy.model.Account
import net.daum.android.mail.legacy.model.SMessage
import net.daum.android.mail.list.MailListViewModel
import net.daum.android.mail.search.SearchActivity
import net.daum.android.mail.viewer.eml.EMLReaderActivity
import net.daum.android.mail.write.WriteActivity
import search.SearchViewModel

class FromViewViewModelFactory(
    private val owner: Any,
    private val kind: Int,
) : ViewModelProvider.Factory {
    // kind decides which owner type this factory builds view models for
    private fun <T : ViewModel?> createSafe(modelClass: Class<T>): T {
        // The owner must be the type the chosen branch casts to, or create throws
        // ClassCastException.
        return when (kind) {
            0 -> {
                // isAssignableFrom is true for PagingViewModel and its supertypes, so a request
                // for ViewModel itself also gets a PagingViewModel.
                if (modelClass.isAssignableFrom(PagingViewModel::class.java)) PagingViewModel(
                    (owner as FromViewActivity).getApplication()
                ) as T else throw RuntimeException("not assignable")
            }
            1 -> {
                // A class outside MailListViewModel and its supertypes needs a public no-arg
                // constructor, or getConstructor throws NoSuchMethodException.
                if (modelClass.isAssignableFrom(MailListViewModel::class.java)) MailListViewModel(
                    owner as Account
                ) as T else modelClass.getConstructor().newInstance() as T
            }
            2 -> {
                val readFragment = owner as ReadFragment
                var message: SMessage? = null
                try {
                    // On TIRAMISU and later the message comes from ArgumentAccessor. Earlier
                    // versions read the serializable under f_arg_message, where as? turns a wrong
                    // type into null.
                    val arguments = readFragment.getArguments()
                    if (arguments != null) message =
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) ArgumentAccessor.getMessageArg(arguments) as SMessage? else arguments.getSerializable(
                            "f_arg_message"
                        ) as? SMessage
                } catch (th: Throwable) {
                    // Any failure while reading arguments is logged and swallowed, which leaves
                    // message null. A NotModifiedException gets a short prefixed log line, and
                    // anything else a full error log.
                    if (th is NotModifiedException) LogHelper.logWithPrefix(
                        "tryOrNull ",
                        th.localizedMessage,
                        "extension"
                    ) else Logger2.error("extension", "tryOrNull", th)
                }
                // Fall back to a placeholder message when the argument is missing or unreadable
                if (message == null) {
                    message = SMessage()
                    // The placeholder gets id -1, so ReadViewModel always receives a non-null
                    // message.
                    message.id = -1
                }
                // The model is built from the fragment's position, its read listener's readInfo2
                // and the message.
                if (modelClass.isAssignableFrom(ReadViewModel::class.java)) ReadViewModel(
                    readFragment.getPosition(), readFragment.findReadListener().readInfo2, message
                ) as T else modelClass.getConstructor().newInstance()
            }
            3 -> {
                // The current account is read when the model is created, not when the factory is
                // built.
                if (modelClass.isAssignableFrom(SearchViewModel::class.java)) SearchViewModel(
                    (owner as SearchActivity).getCurrentAccount()
                ) as T else modelClass.getConstructor()
                    .newInstance()
            }
            4 -> {
                // The intent's data URI is passed to the presenter as is.
                if (modelClass.isAssignableFrom(EmlViewerPresenter::class.java)) EmlViewerPresenter(
                    (owner as EMLReaderActivity).getIntent().getData()
                ) as T else modelClass.getConstructor()
                    .newInstance()
            }
            else -> {
                val writeActivity = owner as WriteActivity
                // WriteViewModel is built only when the activity has a current account. Without
                // one, even a WriteViewModel request goes to the no-arg constructor.
                if (writeActivity.getCurrentAccount() != null && modelClass.isAssignableFrom(WriteViewModel::class.java)) WriteViewModel(
                    writeActivity.getCurrentAccount()!!, writeActivity.commandType
                ) as T else modelClass.getConstructor()
                    .newInstance()
            }
        }
    }

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return createSafe(modelClass)
    }
}
