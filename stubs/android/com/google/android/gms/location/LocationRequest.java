// Stand-in for the Play services location request: the priority and update interval.
package com.google.android.gms.location;

public class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    private int priority = PRIORITY_BALANCED_POWER_ACCURACY;
    private long intervalMillis = 3600000L;

    /** Priority: 100 high accuracy (GPS), 102 balanced, 104 low power, 105 passive. */
    public LocationRequest setPriority(int priority) {
        // Play services rejects an unknown priority; any value is kept here.
        this.priority = priority;
        return this;
    }

    /** Update interval in milliseconds. */
    public LocationRequest setInterval(long intervalMillis) {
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
