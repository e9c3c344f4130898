// Stand-in for Volley's retry policy: the per-attempt timeout and how many times a failed attempt
// is retried (the backoff multiplier is taken but not used: each attempt has the same timeout).
package com.android.volley;

public class DefaultRetryPolicy {

    private final int timeoutMs;
    private final int maxNumRetries;

    public DefaultRetryPolicy(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier) {
        this.timeoutMs = initialTimeoutMs;
        this.maxNumRetries = maxNumRetries;
    }

    public int getCurrentTimeout() {
        return timeoutMs;
    }

    public int getMaxNumRetries() {
        return maxNumRetries;
    }
}
