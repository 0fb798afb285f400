package app.network

import annotations.DateAnnotation
import annotations.MapAnnotation
import retrofit2.Converter.Factory
import io.p_2
import retrofit2.Retrofit
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.util.Date
import migration.MigrationListener

class AnnotationConverterFactory : Factory() {
    override fun c(
        type: Type,
        annotations: Array<Annotation>,
        retrofit: Retrofit
    ): p_2<*, String>? {
        if (type == String::class.java) {
            return null
        }
        return if (type is Class<*> && (type as Class<*>).isEnum()) {
            MigrationListener(13)
        } else if (type == Date::class.java && findAnnotation(
                annotations,
                DateAnnotation::class.java
            ) != null
        ) {
            MigrationListener(14)
        } else if (type is ParameterizedType
            && (type as ParameterizedType).getRawType() == Map::class.java
            && findAnnotation(annotations, MapAnnotation::class.java) != null
        ) {
            MigrationListener(15)
        } else {
            MigrationListener(16)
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
