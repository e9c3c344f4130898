// Stand-in for the compat library's Context helpers: permission checks and resource colours.
package b.f.f;

import android.content.Context;

public class a_2 {

    /** Returns PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED for the permission. */
    public static int a(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }

    /** Returns the colour of a colour resource. */
    public static int a(Context context, int colourRes) {
        return context.getColor(colourRes);
    }
}
