// Stand-in for the Play services availability check: location can be had when the device has a
// LocationManager.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {

    private static final GoogleApiAvailability instance = new GoogleApiAvailability();

    /** The shared instance. */
    public static GoogleApiAvailability getInstance() {
        return instance;
    }

    /** Returns 0 when location services are available, 1 (service missing) otherwise. */
    public int isGooglePlayServicesAvailable(Context context) {
        return context.getSystemService(Context.LOCATION_SERVICE) != null ? 0 : 1;
    }
}
