package app.error2

/**
 * 오류 코드를 함께 가지는 런타임 예외
 *
 */
class CodedException(private val code: Int, message: String) : RuntimeException(message) {

    /**
     * Fixed negative codes; -1 is the generic unknown case and the others name input failures.
     */
    companion object {
        const val CODE_UNKNOWN = -1
        const val CODE_INPUT_STREAM_ERROR = -2
        const val CODE_INPUT_NO_URL = -3
    }
}
