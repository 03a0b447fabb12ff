package com.norsabex.app.webService;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.GsonBuilder;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RestAdapter {

    /** The service's address; runs and tests point it at the local replacement. */
    public static String BASE_URL = "https://app.example/api/";

    private static final OkHttpClient CLIENT = new OkHttpClient();

    public static API createAPI() {
        return new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(CLIENT)
                // Plain multipart values (token, serial, folder) go as text, not as JSON.
                .addConverterFactory(new Converter.Factory() {
                    @Override
                    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] a, Annotation[] m, Retrofit r) {
                        return type == String.class || type == int.class ? v -> RequestBody.create(null, String.valueOf(v)) : null;
                    }
                })
                .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().setLenient().create()))
                // Callbacks run on the main thread, as on a device.
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build()
                .create(API.class);
    }
}
