/*
 * Stores a recent keyword and its option; the short constructor sets rowId to -1.
 */
package net.daum.android.mail.search.model

data class RecentKeywordModel(val rowId: Int, val keyword: String, val option: SearchOptionModel) {

    constructor(keyword: String, option: SearchOptionModel):
            this(-1, keyword, option)

}
