/*
 * Wraps one header call as a (Composer, Int) function: invoke passes the captured account, email,
 * subject, enabled flag and three callbacks to FromViewComposables.Header.
 */
package app.mail.ui2

import androidx.compose.runtime.Composer
import net.daum.android.mail.legacy.model.Account
import net.daum.android.mail.legacy.model.SMessage

class AccountRowContentLambda(
    private val account: Account,
    private val email: String,
    private val subject: String,
    private val enabled: Boolean,
    private val onRefresh: () -> Unit,
    private val onSelect: (SMessage) -> Unit,
    private val onLongPress: () -> Unit,
    private val flags: Int,
) : Function2<Composer, Int, Unit> {
    /**
     * The incoming changed value is unused; only the stored flags, with bit 1 set, go through
     * vd.k0_2.C.
     */
    override fun invoke(composer: Composer, changed: Int) {
        com.bumptech.glide.FromViewComposables.Header(
            account,
            email,
            subject,
            enabled,
            onRefresh,
            onSelect,
            onLongPress,
            composer,
            vd.k0_2.C(flags or 1),
        )
    }
}
