// Stand-in for the Play services location request: the priority and update interval.
package com.google.android.gms.location;

public class LocationRequest {

    private int priority = 102;
    private long intervalMillis = 3600000L;

    /** Priority: 100 high accuracy (GPS), 102 balanced, 104 low power, 105 passive. */
    public LocationRequest c(int priority) {
        this.priority = priority;
        return this;
    }

    /** Update interval in milliseconds. */
    public LocationRequest a(long intervalMillis) {
        this.intervalMillis = intervalMillis;
        return this;
    }

    public int getPriority() {
        return priority;
    }

    public long getInterval() {
        return intervalMillis;
    }
}
