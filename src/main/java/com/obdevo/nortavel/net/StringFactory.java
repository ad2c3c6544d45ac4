/*
 * Supplies converters only when the declared type is exactly String, returning null otherwise so
 * Retrofit asks the next factory. Responses are read whole as text, and requests go out as UTF-8
 * plain text rather than through a JSON converter.
 */
package com.obdevo.nortavel.net;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Converts String bodies as plain text, both ways, ahead of the Gson converter, so a service method declared
 * with String gets the raw response text.
 */
public class StringFactory extends Converter.Factory {

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // Only String itself matches; Object or CharSequence types fall through to later
        // factories.
        if (type != String.class) {
            return null;
        }
        return new Converter<ResponseBody, String>() {
            @Override
            public String convert(ResponseBody value) throws java.io.IOException {
                // string() reads the whole body into memory and closes it, decoding with the
                // charset of the content type or UTF-8.
                return value.string();
            }
        };
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        if (type != String.class) {
            return null;
        }
        return new Converter<String, RequestBody>() {
            @Override
            public RequestBody convert(String value) {
                // The fixed content type means a String parameter is sent as it is, never
                // JSON-quoted.
                return RequestBody.create(MediaType.parse("text/plain; charset=UTF-8"), value);
            }
        };
    }
}
