/*
 * Holds collected spam URLs and a flag, both changeable after construction.
 */
package net.daum.android.mail.command.cinnamon.model.mail

/**
 * 스팸 URL 정보를 저장한다.
 */
data class CinnamonSpamUrlInfo(val spamUrls : MutableList<String> = mutableListOf(), var isSpamUrl : Boolean = false) {
    companion object {
        const val TEST_URL = "http://www.poet.me"
    }
}
