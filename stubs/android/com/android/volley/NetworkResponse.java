// Stand-in for the HTTP library's raw response: status, body bytes and headers.
package com.android.volley;

import java.util.Map;

public class NetworkResponse {

    /** The body. */
    public final byte[] data;
    /** The headers (the queue gives a case-insensitive map). */
    public final Map<String, String> headers;
    public final int statusCode;

    public NetworkResponse(int statusCode, byte[] body, Map<String, String> headers) {
        this.statusCode = statusCode;
        this.data = body;
        this.headers = headers;
    }
}
