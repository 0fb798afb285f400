/*
 * Joins the JSON of each response into one JSON array string, so two items give "[a,b]" and an
 * empty list gives "[]".
 */
package net.daum.android.mail.command.cinnamon.model.base

fun List<BaseResponse>.toDataParam(): String {
    val params = StringBuilder().apply {
        append("[")
        this@toDataParam.forEach {
            append(it.toJsonString())
            append(",")
        }
        // 마지막 ',' 제거
        if (this@toDataParam.isNotEmpty()) {
            deleteCharAt(this.length -1)
        }
        append("]")
    }

    return params.toString()
}
