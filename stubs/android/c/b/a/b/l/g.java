// Stand-in for the Play services task: here always already complete, with a result or a failure.
package c.b.a.b.l;

public class g<T> {

    private final T result;
    private final Exception exception;

    public g(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    /** Calls the listener with this task now, since it is complete. */
    public g<T> a(c_2<T> listener) {
        listener.a(this);
        return this;
    }

    /** Whether the task succeeded. */
    public boolean d() {
        return exception == null;
    }

    /** The failure, or null. */
    public Exception a() {
        return exception;
    }

    /** The result. */
    public T b() {
        return result;
    }
}
