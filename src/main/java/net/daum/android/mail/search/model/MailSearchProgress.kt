/*
 * Carries search progress: count searched so far, total count, and the option used.
 */
package net.daum.android.mail.search.model

data class MailSearchProgress(val searchedCount: Int, val totalCount: Long, val option: SearchOptionModel)
