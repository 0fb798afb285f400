/*
 * Supplies converters that turn HTTP request and response bodies into objects and back through one
 * shared Gson instance. Each converter method first asks that Gson for a TypeAdapter matching the
 * declared type, then hands the Gson and the adapter to the converter it returns. The request side
 * uses GsonRequestBodyConverter, and the response side uses LegacyPrefsReader.
 */
package api.gson;

import common.LegacyPrefsReader;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

import io.Converter;
import io.Retrofit;
import retrofit2.Converter.Factory;

import reflect.TypeToken;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

/**
 * Converter factory that converts request and response bodies with Gson.
 */
public final class GsonConverterFactory extends Factory {

    public final Gson gson;

    public GsonConverterFactory(Gson gson) {
        this.gson = gson;
    }

    /**
     * Only this factory method rejects a null Gson; the public constructor stores whatever it is
     * given.
     */
    public static GsonConverterFactory create(Gson gson) {
        if (gson == null) {
            throw new NullPointerException("gson == null");
        }
        return new GsonConverterFactory(gson);
    }

    @Override
    public final Converter requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new GsonRequestBodyConverter(gson, adapter);
    }

    @Override
    public final Converter responseBodyConverter(Type type, Annotation[] annotations,
                                           Retrofit retrofit) {
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new LegacyPrefsReader(20, gson, adapter);
    }
}
