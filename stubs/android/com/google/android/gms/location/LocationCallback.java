// Stand-in for the Play services location callback.
package com.google.android.gms.location;

/**
 * Play services gives empty defaults here, plus onLocationAvailability.
 */
public abstract class LocationCallback {

    /** Called on the request's looper with each update. */
    public abstract void onLocationResult(LocationResult result);
}
