// Stand-in for the HTTP library's request base class: what to send, how to parse the answer
// and whom to tell. Sent by the RequestQueue.
package com.android.volley;

import java.util.Collections;
import java.util.Map;

public abstract class Request<T> {

    /** The HTTP methods the queue sends. */
    public interface Method {
        int GET = 0;
        int POST = 1;
    }

    private final int method;
    private final String url;
    private final Response.ErrorListener errorListener;
    private DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(2500, 1, 1f);

    /** Whether the answer may be cached (kept only as a flag; nothing is cached). */
    public boolean mShouldCache = true;

    /** @param method Method.GET or Method.POST */
    public Request(int method, String url, Response.ErrorListener errorListener) {
        this.method = method;
        this.url = url;
        this.errorListener = errorListener;
    }

    /** Delivers a parsed answer (called on the queue's worker thread). */
    public abstract void deliverResponse(T response);

    /** The body to POST, or null for none. */
    public byte[] getBody() {
        return null;
    }

    /** Parses the raw answer into a result or an error. */
    public abstract Response<T> parseNetworkResponse(NetworkResponse response);

    /** Extra request headers. */
    public Map<String, String> getHeaders() {
        return Collections.emptyMap();
    }

    /** Sets the per-attempt connect/read timeout and how many times a failed attempt is retried. */
    public Request<?> setRetryPolicy(DefaultRetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
        return this;
    }

    public int getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public DefaultRetryPolicy getRetryPolicy() {
        return retryPolicy;
    }

    /** Tells the error listener, if any. */
    public void deliverError(VolleyError error) {
        if (errorListener != null) {
            errorListener.onErrorResponse(error);
        }
    }
}
