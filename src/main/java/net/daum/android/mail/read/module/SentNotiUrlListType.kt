package net.daum.android.mail.read.module

import gc.a_2

/**
 * Fixes a_2's type argument to List<String>.
 */
class SentNotiUrlListType : a_2<List<String>>()
