package app.download4


/** 예외 메시지가 고유 파일 생성 실패인지 확인한다. */
class DuplicateFileErrorCheck : Function1<Throwable, Boolean> {

    companion object {
        @JvmField
        val instance = DuplicateFileErrorCheck()
    }

    override fun invoke(e: Throwable): Boolean {
        // A throwable with no message never matches, because the safe call gives null and null is
        // not equal to true.
        return e.message?.contains("Failed to build unique file") == true
    }
}
