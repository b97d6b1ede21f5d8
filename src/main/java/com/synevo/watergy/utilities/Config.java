/*
 * Static helpers shared by the screens: server address and timeout, the stored login token, a
 * registered flag, input checks, text helpers and blocking HTTP calls. makeHttpPost and
 * makeHttpGet borrow only URL and body building from POSTRequest and GETRequest, add the stored
 * token, and hand the request to execute. execute runs it with OkHttp and turns every failure into
 * null. Both calls block the calling thread until a reply arrives or the connect timeout expires.
 */
package com.synevo.watergy.utilities;

import android.content.Context;
import android.util.Log;
import android.util.Patterns;

import com.synevo.watergy.database.DatabaseHandler;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Server address, stored credentials and the small helpers that the screens share.
 */
public class Config {

    public static String getMode() {
        return "http://";
    }

    /**
     * host:port of the server, from the system property watergy.host; this machine by default.
     */
    public static String getHost() {
        // Read on every call, so a property set later takes effect for the next request.
        return System.getProperty("watergy.host", "127.0.0.1:8000");
    }

    /**
     * Seconds.
     */
    public static int getConnectionTimeout() {
        return 15;
    }

    /**
     * "Token <key>" as login stored it, or "" before login.
     */
    public static String getToken(Context context) {
        // A new handler is opened on each call, and the value is read under the key "token".
        DatabaseHandler handler = new DatabaseHandler(context);
        handler.open();
        String token = handler.getValueOfKey("token");
        return token == null ? "" : token;
    }

    public static void setRegistered(Context context, boolean registered) {
        // Saved in the preferences file "Default" under "registered"; apply writes to disk
        // asynchronously.
        context.getSharedPreferences("Default", Context.MODE_PRIVATE).edit().putBoolean("registered", registered).apply();
    }

    public static boolean isValidEmailAddress(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static String MD5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            // Signum 1 makes the digest a positive number, and %032x pads with leading zeros so
            // the result is always 32 hex characters.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            // MD5 is required on every Java platform, so this is not expected; it is rethrown
            // unchecked.
            throw new IllegalStateException(e);
        }
    }

    public static String convertToPersianDigits(String text) {
        StringBuilder persian = new StringBuilder();
        for (char c : text.toCharArray()) {
            // Each ASCII digit is shifted to the matching Persian digit, so '7' becomes '۷', and
            // every other character passes unchanged.
            persian.append(c >= '0' && c <= '9' ? (char) ('۰' + c - '0') : c);
        }
        return persian.toString();
    }

    /**
     * Blocking POST of the form built by POSTRequest; returns the response body, or null when the
     * request fails or is refused.
     */
    public static String makeHttpPost(String uri, Map data, Context context, boolean force) {
        POSTRequest post = new POSTRequest(uri, data, context, null, force);
        // Only the URL and form body are taken from POSTRequest; its null callback is never used,
        // because execute makes the call.
        Request.Builder builder = new Request.Builder().url(post.toUrl()).post(post.mapDataToRequestBody());
        // Only forced posts carry the token, and the others go out with no Authorization header.
        if (force)
            builder.header("Authorization", getToken(context));
        return execute(builder);
    }

    /**
     * Blocking GET of the URL built by GETRequest; returns the response body, or null when the
     * request fails or is refused.
     */
    public static String makeHttpGet(String uri, Map data, Context context) {
        GETRequest get = new GETRequest(uri, data, context, null);
        // GET always sends the header, whose value is "" before login.
        return execute(new Request.Builder().url(get.toUrl()).header("Authorization", getToken(context)));
    }

    private static String execute(Request.Builder builder) {
        // A new client is built per request, and only the connect timeout is set, so read and
        // write keep OkHttp's defaults.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(getConnectionTimeout(), TimeUnit.SECONDS)
                .build();
        try (Response response = client.newCall(builder.build()).execute()) {
            // try-with-resources closes the response, and a non-2xx answer returns null just like
            // a network error, so callers cannot tell them apart.
            return response.isSuccessful() ? response.body().string() : null;
        } catch (IOException e) {
            Log.w("Config", "request failed", e);
            return null;
        }
    }
}
