/*
 * Builds and sends an HTTP GET. send takes the full address from toUrl, which appends the data map
 * as a query string built by mapDataToString. It sets the stored token as the Authorization header
 * on every request and enqueues the call on a new OkHttp client, so the callback receives the
 * result asynchronously. The force flag is passed as false and is not read here.
 */
package com.synevo.watergy.utilities;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * An HTTPRequest using the GET method
 *
 */

public class GETRequest extends HTTPRequest {
    public GETRequest(String uri, Map data, Context context, Callback callback) {
        super(uri, data, context, callback, false);
    }

     public void send() {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(Config.getConnectionTimeout(), TimeUnit.SECONDS)
                .build();
        final Request request = new Request.Builder()
                .url(toUrl())
                .header("Authorization", Config.getToken(context))
                .build();
        client.newCall(request).enqueue(callback);
    }

    /**
     * The URL is mode, host, uri and query string; for example, data {a=1, b=2} gives
     * ".../uri?a=1&b=2" in the map's iteration order, each value URL-encoded.
     */
    public String toUrl() {
        return Config.getMode() + Config.getHost() + uri + mapDataToString();
    }

    public String mapDataToString() {
        StringBuilder url = new StringBuilder();
        Set set = data.entrySet();
        Iterator itr = set.iterator();
        // An empty map yields an empty string, so the URL gets no '?'.
        if (itr.hasNext()) {
            url.append("?");
        }
        while (itr.hasNext()) {
            Map.Entry entry = (Map.Entry) itr.next();
            url.append(entry.getKey());
            url.append("=");
            try {
                // Only values are URL-encoded; keys are appended as they are.
                url.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                // Every Java platform must support UTF-8, so this branch only wraps the checked
                // exception.
                throw new IllegalStateException(e);
            }
            // The separator goes only between entries, so no trailing '&' is left.
            if (itr.hasNext()) {
                url.append("&");
            }
        }
        return url.toString();
    }

    public RequestBody mapDataToRequestBody() {
        // send never calls this, since a GET carries its data in the query.
        return null;
    }
}
