// Stand-in for the Play services availability check: location can be had when the device has a
// LocationManager.
package c.b.a.b.d;

import android.content.Context;

public class e_2 {

    /** The shared instance. */
    public static final e_2 d = new e_2();

    /** Returns 0 when location services are available, 1 (service missing) otherwise. */
    public int b(Context context) {
        return context.getSystemService(Context.LOCATION_SERVICE) != null ? 0 : 1;
    }
}
