// Stand-in for the Play services location callback.
package c.b.a.b.h;

import com.google.android.gms.location.LocationResult;

public abstract class b_2 {

    /** Called on the request's looper with each update. */
    public abstract void a(LocationResult result);
}
