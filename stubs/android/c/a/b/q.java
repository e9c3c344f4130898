// Stand-in for the HTTP library's parse result: a value (with its cache entry) or an error,
// plus the listener interfaces.
package c.a.b;

public class q<T> {

    /** Receives a successful answer. */
    public interface b_2<T> {
        void a(T response);
    }

    /** Receives a failure. */
    public interface a_2 {
        void a(n error);
    }

    public final T result;
    public final c.a.b.b_2.a_2 cacheEntry;
    public final n error;

    public q(T result, c.a.b.b_2.a_2 cacheEntry) {
        this.result = result;
        this.cacheEntry = cacheEntry;
        this.error = null;
    }

    public q(n error) {
        this.result = null;
        this.cacheEntry = null;
        this.error = error;
    }

    public boolean isSuccess() {
        return error == null;
    }
}
