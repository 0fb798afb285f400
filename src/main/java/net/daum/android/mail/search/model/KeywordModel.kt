/*
 * Holds a search keyword together with a commit flag.
 */
package net.daum.android.mail.search.model

data class KeywordModel(
    val keyword: String,
    val commit: Boolean
) {

}
