// Stand-in for the HTTP library's response cache; only its entry type is used.
package com.android.volley;

import java.util.Map;

/**
 * Volley's entry also keeps the etag and expiry times; this one holds only the body and headers.
 */
public interface Cache {

    /** A cache entry: the body and headers of an answer. */
    class Entry {
        public final byte[] data;
        public final Map<String, String> headers;

        public Entry(byte[] data, Map<String, String> headers) {
            this.data = data;
            this.headers = headers;
        }
    }
}
