// Stand-in for the HTTP library's header parser: charset and cache entry of a response.
package a.a.a.b;

import c.a.b.b_2;
import c.a.b.l;

import java.util.Map;

public class a_2 {

    /** The charset= parameter of the Content-Type header, else defaultCharset. */
    public static String a(Map<String, String> headers, String defaultCharset) {
        // The queue (c.a.b.p) keys the headers case-insensitively.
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
    public static b_2.a_2 a(l response) {
        return new b_2.a_2(response.a, response.b);
    }
}
