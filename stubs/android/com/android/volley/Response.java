// Stand-in for the HTTP library's parse result: a value (with its cache entry) or an error,
// plus the listener interfaces.
package com.android.volley;

public class Response<T> {

    /** Receives a successful answer. */
    public interface Listener<T> {
        void onResponse(T response);
    }

    /** Receives a failure. */
    public interface ErrorListener {
        void onErrorResponse(VolleyError error);
    }

    public final T result;
    public final Cache.Entry cacheEntry;
    public final VolleyError error;

    /**
     * Volley's constructors are private; it builds these with Response.success and Response.error.
     */
    public Response(T result, Cache.Entry cacheEntry) {
        this.result = result;
        this.cacheEntry = cacheEntry;
        this.error = null;
    }

    public Response(VolleyError error) {
        this.result = null;
        this.cacheEntry = null;
        this.error = error;
    }

    public boolean isSuccess() {
        return error == null;
    }
}
