// Stand-in for the HTTP library's header parser: charset and cache entry of a response.
package com.android.volley.toolbox;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;

import java.util.Map;

public class HttpHeaderParser {

    /** The charset= parameter of the Content-Type header, else defaultCharset. */
    public static String parseCharset(Map<String, String> headers, String defaultCharset) {
        // The RequestQueue keys the headers case-insensitively.
        String type = headers.get("Content-Type");
        if (type != null) {
            for (String part : type.split(";")) {
                String[] pair = part.trim().split("=", 2);
                if (pair.length == 2 && pair[0].trim().equalsIgnoreCase("charset")) {
                    String charset = pair[1].trim().replace("\"", "");
                    if (charset.length() > 0) {
                        return charset;
                    }
                }
            }
        }
        return defaultCharset;
    }

    /** A plain cache entry holding the response's body and headers. */
    public static Cache.Entry parseCacheHeaders(NetworkResponse response) {
        // Volley returns null for no-cache or no-store answers; here an entry is always made.
        return new Cache.Entry(response.data, response.headers);
    }
}
