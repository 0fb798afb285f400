package app.ui

import net.daum.android.mail.legacy.model.SMessage

/** The row ids of the messages, in list order. */
fun List<SMessage>.toIdArray(): LongArray = LongArray(size) { this[it].id }
