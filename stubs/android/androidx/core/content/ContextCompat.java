// Stand-in for the compat library's Context helpers: permission checks and resource colours.
package androidx.core.content;

import android.content.Context;

public class ContextCompat {

    /** Returns PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED for the permission. */
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }

    /** Returns the colour of a colour resource. */
    public static int getColor(Context context, int colourRes) {
        // Needs API 23, unlike the library.
        return context.getColor(colourRes);
    }
}
