/*
 * Builds a fresh Retrofit instance on every call, with Config's scheme plus host as base URL and
 * Gson converting JSON bodies into model objects such as Token.
 */
package com.synevo.watergy.utilities;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit over the server of Config, reading JSON with Gson.
 */
public class ApiClient {
    public static Retrofit getClient() {
        return new Retrofit.Builder()
                .baseUrl(Config.getMode() + Config.getHost())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
