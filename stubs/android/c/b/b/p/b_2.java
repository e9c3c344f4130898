// Stand-in for the Firebase remote message: the intent extras, and the data map the app fills.
package c.b.b.p;

import android.os.Bundle;

import java.util.Map;

public class b_2 {

    public final Bundle b;
    /** The message data; null until first filled from {@code b}. */
    public Map<String, String> c_4;

    public b_2(Bundle bundle) {
        b = bundle;
    }
}
