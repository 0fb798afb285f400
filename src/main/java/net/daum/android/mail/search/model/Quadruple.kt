/*
 * Bundles a keyword, search option, integer range and changed flag into one value.
 */
package net.daum.android.mail.search.model

import kotlin.ranges.IntRange

data class Quadruple(val keyword: KeywordModel, val option: SearchOptionModel, val range: IntRange, val changed: Boolean)
