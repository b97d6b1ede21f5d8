/*
 * Builds and sends an HTTP POST whose data map is encoded as a form body. send combines the plain
 * address from toUrl with mapDataToRequestBody, sets the stored token as Authorization only when
 * force is true, and enqueues the call so the callback runs asynchronously. mapDataToString
 * returns an empty string because nothing goes in the query.
 */
package com.synevo.watergy.utilities;

import android.content.Context;
import android.util.Log;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * An HTTPRequest using the POST method
 *
 */

public class POSTRequest extends HTTPRequest {
    public POSTRequest(String uri, Map data, Context context, Callback callback, boolean force) {
        super(uri, data, context, callback, force);
    }

     public void send() {
        Log.d("POSTRequest.send()", uri);
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(Config.getConnectionTimeout(), TimeUnit.SECONDS)
                .build();
        Request.Builder builder = new Request.Builder().url(toUrl())
                .post(mapDataToRequestBody());
        if (force)
            builder.header("Authorization", Config.getToken(context));
        final Request request = builder.build();

        client.newCall(request).enqueue(callback);
    }

    public String toUrl() {
        // Unlike GETRequest, the data travels in the body rather than the query.
        return Config.getMode() + Config.getHost() + this.uri;
    }

    public String mapDataToString() {
        return "";
    }

    public RequestBody mapDataToRequestBody() {
        FormBody.Builder formBuilder = new FormBody.Builder();
        Set set = data.entrySet();
        Iterator itr = set.iterator();
        while(itr.hasNext()) {
            Map.Entry entry = (Map.Entry) itr.next();
            // Keys and values are cast to String, so a map holding other types throws
            // ClassCastException here; an empty map gives an empty form body.
            formBuilder.add((String) entry.getKey(), (String) entry.getValue());
        }
        return formBuilder.build();
    }
}
