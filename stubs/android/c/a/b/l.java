// Stand-in for the HTTP library's raw response: status, body bytes and headers.
package c.a.b;

import java.util.Map;

public class l {

    /** The body. */
    public final byte[] a;
    /** The headers (the queue gives a case-insensitive map). */
    public final Map<String, String> b;
    public final int statusCode;

    public l(int statusCode, byte[] body, Map<String, String> headers) {
        this.statusCode = statusCode;
        this.a = body;
        this.b = headers;
    }
}
