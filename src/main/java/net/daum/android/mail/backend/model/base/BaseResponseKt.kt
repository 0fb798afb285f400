/*
 * Joins a list of responses' JSON into a single JSON array string.
 */
@file:JvmName("BaseResponseKt")

package net.daum.android.mail.backend.model.base

/**
 * For example, two items a and b give "[a,b]", and an empty list gives "[]".
 */
fun List<BaseResponse>.toDataParam(): String = this.fold(StringBuilder().append("["),
    { builder, baseResponse -> builder.append(baseResponse.toJsonString()).append(",") }
).let { builder ->
    // 마지막 "," 제거 (빈 목록이면 "[" 를 유지)
    if (isNotEmpty()) builder.deleteCharAt(builder.length - 1) else builder
}.append("]")
    .toString()
