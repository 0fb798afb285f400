/*
 * Turns Retrofit parameters that are sent as text, such as query, path or header values, into
 * strings, picking a format from the parameter's type and annotations. Strings are left to
 * Retrofit, enums and annotated maps go through the shared Gson instance, annotated dates become
 * epoch seconds, and everything else uses toString.
 */
package app.network

import annotations.DateAnnotation
import annotations.MapAnnotation
import retrofit2.Converter.Factory
import json.ChoiceCallback
import retrofit2.Converter
import retrofit2.Retrofit
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.util.Date

class AnnotationConverterFactory : Factory() {
    override fun stringConverter(
        type: Type,
        annotations: Array<Annotation>,
        retrofit: Retrofit
    ): Converter<*, String>? {
        // Returning null lets Retrofit fall through to later factories or its built-in string
        // handling.
        if (type == String::class.java) {
            return null
        }
        return if (type is Class<*> && type.isEnum()) {
            // An enum goes as its JSON name (its SerializedName, else the constant's name).
            Converter<Any, String> { ChoiceCallback.gson.toJson(it).trim('"') }
        } else if (type == Date::class.java && findAnnotation(
                annotations,
                DateAnnotation::class.java
            ) != null
        ) {
            // Milliseconds are divided by 1000 and truncated, so a time of 1500 ms becomes "1".
            Converter<Date, String> { (it.time / 1000).toString() }
        } else if (type is ParameterizedType
            && type.getRawType() == Map::class.java
            && findAnnotation(annotations, MapAnnotation::class.java) != null
        ) {
            Converter<Any, String> { ChoiceCallback.gson.toJson(it) }
        } else {
            Converter<Any, String> { it.toString() }
        }
    }

    private fun <T : Annotation> findAnnotation(
        list: Array<Annotation>,
        annotationType: Class<T>
    ): T? {
        val annotations: MutableCollection<T> = ArrayList<T>()
        for (annotation in list) {
            if (annotationType.isInstance(annotation)) {
                annotations.add(annotationType.cast(annotation))
            }
        }
        return annotations.firstOrNull()
    }
}
