// Stand-in for the Play services location entry point: gives a location client.
package c.b.a.b.h;

import android.content.Context;

public class d_2 {

    public static a_2 a(Context context) {
        return new a_2(context);
    }
}
