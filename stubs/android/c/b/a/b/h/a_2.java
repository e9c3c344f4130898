// Stand-in for the Play services fused location client: hands the requests to the framework
// LocationManager (priority 100 uses the GPS provider, any other the network provider).
package c.b.a.b.h;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class a_2 {

    private final LocationManager locationManager;
    private final Map<b_2, LocationListener> listeners = new HashMap<>();

    a_2(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Requests updates for the callback, delivered on the looper (the main looper when null).
     * Needs the location permission.
     */
    public synchronized void a(LocationRequest request, final b_2 callback, Looper looper) {
        a(callback);
        String provider = request.getPriority() == 100
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                List<Location> locations = new ArrayList<>();
                locations.add(location);
                callback.a(new LocationResult(locations));
            }
        };
        locationManager.requestLocationUpdates(provider, request.getInterval(), 0f, listener,
                looper != null ? looper : Looper.getMainLooper());
        listeners.put(callback, listener);
    }

    /** Stops the updates of the callback. */
    public synchronized void a(b_2 callback) {
        LocationListener listener = listeners.remove(callback);
        if (listener != null) {
            locationManager.removeUpdates(listener);
        }
    }
}
