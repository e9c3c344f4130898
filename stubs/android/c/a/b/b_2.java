// Stand-in for the HTTP library's response cache; only its entry type is used.
package c.a.b;

import java.util.Map;

public interface b_2 {

    /** A cache entry: the body and headers of an answer. */
    class a_2 {
        public final byte[] data;
        public final Map<String, String> headers;

        public a_2(byte[] data, Map<String, String> headers) {
            this.data = data;
            this.headers = headers;
        }
    }
}
