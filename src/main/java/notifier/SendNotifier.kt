package notifier

import android.content.Context
import net.daum.android.mail.legacy.model.WriteEntity

/**
 * What a running send posts its notifications for: the context they are built with and the entity
 * being sent (its notification id, account and subject).
 */
class SendNotifier(val context: Context, val entity: WriteEntity)
