package annotations

/**
 * Marks a Map parameter of a Kakao API call that goes as one JSON string;
 * app.network.AnnotationConverterFactory converts it.
 */
@Target(AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.RUNTIME)
annotation class MapAnnotation
