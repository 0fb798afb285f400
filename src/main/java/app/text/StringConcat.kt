package app.text

/** String building helpers for log lines and generated keys. */
object StringConcat {
    @JvmStatic
    fun concat(first: String, second: String?): String = first + second

    @JvmStatic
    fun concatToBuilder(first: String, second: String): StringBuilder = StringBuilder(first).append(second)

    @JvmStatic
    fun concatStrLong(str: String, value: Long): String = str + value
}
