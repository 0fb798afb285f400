package annotations

/**
 * Marks a Date parameter of a Kakao API call that goes as a string (seconds since the epoch);
 * app.network.AnnotationConverterFactory converts it.
 */
@Target(AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.RUNTIME)
annotation class DateAnnotation
