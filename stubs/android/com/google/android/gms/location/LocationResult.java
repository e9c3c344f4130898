// Stand-in for the Play services location result: the locations of one update.
package com.google.android.gms.location;

import android.location.Location;

import java.util.List;

public class LocationResult {

    public final List<Location> b;

    public LocationResult(List<Location> locations) {
        b = locations;
    }
}
