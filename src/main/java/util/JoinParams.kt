package util

/**
 * A list parameter of the mail API: each selected value quoted and the list bracketed, so values
 * a and b give ["a","b"] (the form CinnamonModifyParam builds for mail ids).
 */
fun <T> joinParams(items: List<T>, selector: (T) -> String?): String =
    "[" + items.joinToString(separator = ",") { "\"${selector(it)}\"" } + "]"
