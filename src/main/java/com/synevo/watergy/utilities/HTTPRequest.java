package com.synevo.watergy.utilities;

import android.content.Context;

import java.util.Map;

import okhttp3.Callback;
import okhttp3.RequestBody;

/**
 * An abstract class for HTTP requests
 *
 */
public abstract class HTTPRequest {
    protected String uri;
    /**
     * Raw map. POSTRequest casts every key and value to String, so other types throw
     * ClassCastException there.
     */
    protected Map data;
    protected Context context;
    protected Callback callback;
    /**
     * When true, POSTRequest adds the Authorization token header. GETRequest always passes false
     * and adds the header anyway.
     */
    protected boolean force;

    /**
     * Constructor
     *
     * @param uri                   URI on server
     * @param data                    HashMap containing key-value pairs of data
     * @param context                 Context
     * @param callback                Callback for listening to the request status
     */
    public HTTPRequest(String uri, Map data, Context context, Callback callback, boolean force) {
        this.uri = uri;
        this.data = data;
        this.context = context;
        this.callback = callback;
        this.force = force;
    }

    /**
     * Returns a string contents of the uri, ready to send
     *
     * @return String               A string contents of the uri
     */
    public abstract String toUrl();

    /**
     * Returns the key-value data within the HashMap parameter as a string
     *
     * @return String               A string containing all key-value pairs
     */
    public abstract String mapDataToString();

    /**
     * Returns the key-value data with data in RequestBody form
     *
     * @return RequestBody          RequestBody in key-value mode
     */
    public abstract RequestBody mapDataToRequestBody();

    /**
     * Sends the request
     */
    public abstract void send();
}
