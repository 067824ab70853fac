package com.oblavo.whatswhat.api;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Hands out the one Retrofit that ApiService is created from. The backend's address comes from
 * the "whatswhat.base_url" system property, http://localhost:8080/ when it is not set.
 */
public class ApiClient {

    public static final String BASE_URL_PROPERTY = "whatswhat.base_url";
    private static final String DEFAULT_BASE_URL = "http://localhost:8080/";
    private static Retrofit retrofit = null;

    public static Retrofit getClient() {
        // This is read on every call, so changing the property points later requests at another
        // backend. Retrofit refuses a base URL whose path does not end in a slash.
        String baseUrl = System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL);
        // Built again only when the setting has changed since the last call.
        if (retrofit == null || !retrofit.baseUrl().toString().equals(baseUrl)) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
