// Stand-in for the HTTP library's error: wraps what went wrong, with the cause's message.
package com.android.volley;

public class VolleyError extends Exception {

    private static final long serialVersionUID = 1L;

    public VolleyError(Throwable cause) {
        // Volley's own error takes cause.toString() as its message; this one takes getMessage().
        super(cause == null ? null : cause.getMessage(), cause);
    }
}
