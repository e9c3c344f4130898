// Stand-in for the HTTP library's request base class: what to send, how to parse the answer
// and whom to tell. Sent by the queue c.a.b.p.
package c.a.b;

import java.util.Collections;
import java.util.Map;

public abstract class o<T> {

    private final int method;
    private final String url;
    private final q.a_2 errorListener;
    private int timeoutMs = 2500;
    private int retries = 1;

    /** Whether the answer may be cached (kept only as a flag; nothing is cached). */
    public boolean j = true;

    /** @param method 0 GET, 1 POST */
    public o(int method, String url, q.a_2 errorListener) {
        this.method = method;
        this.url = url;
        this.errorListener = errorListener;
    }

    /** Delivers a parsed answer (called on the queue's worker thread). */
    public abstract void a(T response);

    /** The body to POST, or null for none. */
    public byte[] b() {
        return null;
    }

    /** Parses the raw answer into a result or an error. */
    public abstract q<T> a(l response);

    /** Extra request headers. */
    public Map<String, String> e() {
        return Collections.emptyMap();
    }

    /** Sets the per-attempt connect/read timeout and how many times a failed attempt is retried. */
    public void a(int timeoutMs, int retries) {
        this.timeoutMs = timeoutMs;
        this.retries = retries;
    }

    public int getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public int getTimeoutMs() {
        return timeoutMs;
    }

    public int getRetries() {
        return retries;
    }

    /** Tells the error listener, if any. */
    public void deliverError(n error) {
        if (errorListener != null) {
            errorListener.a(error);
        }
    }
}
