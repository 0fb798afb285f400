package net.daum.android.mail.read.module

import com.google.gson.reflect.TypeToken

/**
 * Fixes TypeToken's type argument to List<String>.
 */
class SentNotiUrlListType : TypeToken<List<String>>()
