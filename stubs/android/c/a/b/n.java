// Stand-in for the HTTP library's error: wraps what went wrong, with the cause's message.
package c.a.b;

public class n extends Exception {

    private static final long serialVersionUID = 1L;

    public n(Throwable cause) {
        super(cause == null ? null : cause.getMessage(), cause);
    }
}
